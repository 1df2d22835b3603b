/*
 * Holds the result of an authentication: the access and refresh tokens, their lifetime, and the
 * connected user with that user's entity, as two nested serializable beans. Setting the lifetime,
 * through the four-argument constructor or setExpiresIn, also stamps an absolute expiration date
 * from the current clock. That date therefore reflects when the object was filled, not when the
 * token was issued. UserSession builds it from the OIDC identity and hands it to JwtTokenManager.
 */
package dev.lions.unionflow.client.dto.auth;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.List;
import java.util.UUID;

/** Réponse d'authentification : tokens et utilisateur connecté */
public class LoginResponse implements Serializable {

  private static final long serialVersionUID = 1L;

  private String accessToken;
  private String refreshToken;
  /**
   * Defaults to "Bearer" under both constructors. Only setTokenType replaces it.
   */
  private String tokenType = "Bearer";
  /**
   * Primitive long, so a missing lifetime becomes 0 rather than null.
   */
  private long expiresIn;
  /**
   * Has no setter. It changes only when setExpiresIn runs, and it stays null if that never
   * happens, as with the no-argument constructor.
   */
  private LocalDateTime expirationDate;
  private UserInfo user;

  /**
   * Leaves tokens, user and expirationDate null and expiresIn at 0 until setters are called.
   */
  public LoginResponse() {}

  public LoginResponse(String accessToken, String refreshToken, Long expiresIn, UserInfo user) {
    this.accessToken = accessToken;
    this.refreshToken = refreshToken;
    // Goes through the setter rather than assigning the field, so that expirationDate is computed
    // too.
    setExpiresIn(expiresIn);
    this.user = user;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public void setRefreshToken(String refreshToken) {
    this.refreshToken = refreshToken;
  }

  public String getTokenType() {
    return tokenType;
  }

  public void setTokenType(String tokenType) {
    this.tokenType = tokenType;
  }

  public long getExpiresIn() {
    return expiresIn;
  }

  /** La date d'expiration est comptée à partir de la réception de la réponse. */
  public void setExpiresIn(Long expiresIn) {
    // A null lifetime becomes 0, which puts the expiration date at the current moment. Example:
    // 3600 seconds received at 10:00:00 gives expiresIn 3600 and an expiration date of 11:00:00
    // local time.
    this.expiresIn = expiresIn != null ? expiresIn : 0L;
    this.expirationDate = LocalDateTime.now().plusSeconds(this.expiresIn);
  }

  public LocalDateTime getExpirationDate() {
    return expirationDate;
  }

  public UserInfo getUser() {
    return user;
  }

  public void setUser(UserInfo user) {
    this.user = user;
  }

  /** Utilisateur connecté */
  public static class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private UUID id;
    private String nom;
    private String prenom;
    private String email;
    private String username;
    private String typeCompte;
    private List<String> roles;
    /**
     * Stays null when no entity was set, as when UserSession finds no entite claim.
     */
    private EntiteInfo entite;

    public UUID getId() {
      return id;
    }

    public void setId(UUID id) {
      this.id = id;
    }

    public String getNom() {
      return nom;
    }

    public void setNom(String nom) {
      this.nom = nom;
    }

    public String getPrenom() {
      return prenom;
    }

    public void setPrenom(String prenom) {
      this.prenom = prenom;
    }

    public String getEmail() {
      return email;
    }

    public void setEmail(String email) {
      this.email = email;
    }

    public String getUsername() {
      return username;
    }

    public void setUsername(String username) {
      this.username = username;
    }

    public String getTypeCompte() {
      return typeCompte;
    }

    public void setTypeCompte(String typeCompte) {
      this.typeCompte = typeCompte;
    }

    public List<String> getRoles() {
      return roles;
    }

    public void setRoles(List<String> roles) {
      this.roles = roles;
    }

    public EntiteInfo getEntite() {
      return entite;
    }

    public void setEntite(EntiteInfo entite) {
      this.entite = entite;
    }
  }

  /** Entité (organisation) de l'utilisateur */
  public static class EntiteInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private UUID id;
    private String nom;
    private String type;
    private String pays;
    private String ville;

    public UUID getId() {
      return id;
    }

    public void setId(UUID id) {
      this.id = id;
    }

    public String getNom() {
      return nom;
    }

    public void setNom(String nom) {
      this.nom = nom;
    }

    public String getType() {
      return type;
    }

    public void setType(String type) {
      this.type = type;
    }

    public String getPays() {
      return pays;
    }

    public void setPays(String pays) {
      this.pays = pays;
    }

    public String getVille() {
      return ville;
    }

    public void setVille(String ville) {
      this.ville = ville;
    }
  }
}
