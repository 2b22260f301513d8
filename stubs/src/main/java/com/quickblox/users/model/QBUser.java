// Stand-in for QuickBlox (a chat and video-call service that can't be had here).
package com.quickblox.users.model;

/**
 * Only id, login, password and full name; QuickBlox's QBUser holds more.
 */
public class QBUser implements java.io.Serializable {
    private Integer id;
    private String login;
    private String password;
    private String fullName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
