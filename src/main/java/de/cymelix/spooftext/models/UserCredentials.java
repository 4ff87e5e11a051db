/*
 * Serializable holder for a user's identifiers and names, filled either by the full constructor or
 * by setters after the empty one. fullName and nick have no setters, so only the five-argument
 * constructor can set them.
 */
package de.cymelix.spooftext.models;

import java.io.Serializable;

public class UserCredentials implements Serializable {

    /**
     * Fixed at 0, so stored copies stay readable while the field layout stays compatible.
     */
    static final long serialVersionUID = 0;

    private String id;
    private String secureid;
    private String email;
    private String fullName;
    private String nick;

    public UserCredentials(String _id, String _secureId, String _email, String _fullName, String _nick){
        this.id = _id;
        this.secureid = _secureId;
        this.email = _email;
        this.fullName = _fullName;
        this.nick = _nick;
    }

    /**
     * Leaves every field null; afterwards only id, secureid and email can be filled, through their
     * setters.
     */
    public UserCredentials(){

    }

    public String getId() {
        return id;
    }

    public String getSecureid() {
        return secureid;
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNick() {
        return nick;
    }

    public  void setSecureid(String secureid){
        this.secureid = secureid;
    }

    public  void setEmail(String email){
        this.email = email;
    }

    public  void setId(String id){
        this.id = id;
    }
}
