/*
 * Carries a username and a password as a serializable bean with plain accessors. Nothing here
 * validates, masks or clears either value.
 */
package dev.lions.unionflow.client.dto.auth;

import java.io.Serializable;

/** Identifiants envoyés au backend pour une connexion */
public class LoginRequest implements Serializable {

  private static final long serialVersionUID = 1L;

  private String username;
  private String password;

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
