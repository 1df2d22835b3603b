package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.auth.LoginRequest;
import dev.lions.unionflow.client.dto.auth.LoginResponse;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Arrays;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.config.inject.ConfigProperty;

/**
 * Service d'authentification qui communique avec le backend. Gère l'authentification des
 * utilisateurs et la création de sessions.
 */
@ApplicationScoped
public class AuthenticationService {

  private static final Logger LOGGER = Logger.getLogger(AuthenticationService.class.getName());

  @ConfigProperty(name = "unionflow.backend.url", defaultValue = "http://localhost:8080")
  String backendUrl;

  /** Si vrai, les comptes de démonstration sont acceptés quand le backend est injoignable */
  @ConfigProperty(name = "unionflow.auth.demo", defaultValue = "false")
  boolean demoActive;

  /**
   * Created once with this application-scoped bean and shared by every login, refresh and logout
   * call.
   */
  private final Client client = ClientBuilder.newClient();

  /**
   * Authentifie un utilisateur auprès du backend.
   *
   * @param loginRequest les informations de connexion
   * @return la réponse d'authentification avec les tokens
   * @throws AuthenticationException si l'authentification échoue
   */
  public LoginResponse authenticate(LoginRequest loginRequest) {
    try {
      String endpoint = backendUrl + "/api/auth/login";

      LOGGER.info("Tentative d'authentification vers: " + endpoint);

      Response response =
          client
              .target(endpoint)
              .request(MediaType.APPLICATION_JSON)
              .post(Entity.entity(loginRequest, MediaType.APPLICATION_JSON));

      // Only 200 counts as success. Any other status, other 2xx included, is reported as bad
      // credentials.
      if (response.getStatus() == 200) {
        LoginResponse loginResponse = response.readEntity(LoginResponse.class);
        LOGGER.info("Authentification réussie pour l'utilisateur: " + loginRequest.getUsername());
        return loginResponse;
      } else {
        LOGGER.warning("Échec de l'authentification. Code de statut: " + response.getStatus());
        // Releases the connection, since the entity is never read on this path.
        response.close();
        throw new AuthenticationException("Nom d'utilisateur ou mot de passe incorrect");
      }

    } catch (AuthenticationException e) {
      // Rethrown first so a rejection by the backend never falls into the demo branch below.
      throw e;
    } catch (Exception e) {
      // Reached on network failure, but also when a 200 body cannot be read as LoginResponse.
      LOGGER.severe("Erreur lors de l'authentification: " + e.getMessage());

      // Si le backend n'est pas accessible, accepter les identifiants de démo, seulement si le
      // réglage unionflow.auth.demo les active
      if (demoActive && isValidDemoCredentials(loginRequest)) {
        // With the backend down, wrong credentials get the connection-error message below, not the
        // bad-credentials one.
        return createDemoLoginResponse(loginRequest);
      }

      throw new AuthenticationException("Erreur de connexion au serveur d'authentification");
    }
  }

  /**
   * Rafraîchit un token d'accès.
   *
   * @param refreshToken le token de rafraîchissement
   * @return la nouvelle réponse d'authentification
   */
  public LoginResponse refreshToken(String refreshToken) {
    try {
      String endpoint = backendUrl + "/api/auth/refresh";

      Response response =
          client
              .target(endpoint)
              .request(MediaType.APPLICATION_JSON)
              .header("Authorization", "Bearer " + refreshToken)
              .post(Entity.text(""));

      if (response.getStatus() == 200) {
        return response.readEntity(LoginResponse.class);
      } else {
        // Caught by the handler below and replaced, so callers only ever see the generic refresh
        // message.
        throw new AuthenticationException("Token de rafraîchissement invalide");
      }

    } catch (Exception e) {
      LOGGER.severe("Erreur lors du rafraîchissement du token: " + e.getMessage());
      throw new AuthenticationException("Erreur lors du rafraîchissement du token");
    }
  }

  /**
   * Déconnecte un utilisateur.
   *
   * @param accessToken le token d'accès de l'utilisateur
   */
  public void logout(String accessToken) {
    try {
      String endpoint = backendUrl + "/api/auth/logout";

      // The response is closed at once and any failure is only logged, so logout never throws.
      client
          .target(endpoint)
          .request()
          .header("Authorization", "Bearer " + accessToken)
          .post(Entity.text(""))
          .close();

    } catch (Exception e) {
      LOGGER.warning("Erreur lors de la déconnexion: " + e.getMessage());
      // Ne pas propager l'erreur
    }
  }

  /**
   * Vérifie les identifiants de démonstration.
   *
   * @param request la requête de connexion
   * @return true si les identifiants de démo sont valides
   */
  private boolean isValidDemoCredentials(LoginRequest request) {
    // Identifiants de démo
    return ("admin".equals(request.getUsername()) && "admin".equals(request.getPassword()))
        || ("superadmin".equals(request.getUsername()) && "admin".equals(request.getPassword()))
        || ("membre".equals(request.getUsername()) && "membre".equals(request.getPassword()));
  }

  /**
   * Crée une réponse de connexion de démonstration.
   *
   * @param request la requête de connexion
   * @return la réponse de connexion de démo
   */
  private LoginResponse createDemoLoginResponse(LoginRequest request) {
    LoginResponse.UserInfo userInfo = new LoginResponse.UserInfo();

    // UUIDs prédéfinis
    UUID superAdminId =
        UUID.fromString("00000000-0000-0000-0000-000000000001");
    // Fixed ids give a demo account the same identity on every login. The admin and member
    // accounts share the same entity id.
    UUID adminId = UUID.fromString("00000000-0000-0000-0000-000000000002");
    UUID membreId = UUID.fromString("00000000-0000-0000-0000-000000000003");
    UUID entiteId = UUID.fromString("00000000-0000-0000-0000-000000000010");

    // Configuration selon le type d'utilisateur
    switch (request.getUsername()) {
      // Only usernames accepted by isValidDemoCredentials reach this switch. So the username is
      // never null here, and the default branch serves only "membre".
      case "superadmin":
        userInfo.setId(superAdminId);
        userInfo.setNom("Diallo");
        userInfo.setPrenom("Amadou");
        userInfo.setEmail("superadmin@demo.example");
        userInfo.setUsername("superadmin");
        userInfo.setTypeCompte("SUPER_ADMIN");
        userInfo.setRoles(Arrays.asList("SUPER_ADMIN", "ADMIN"));
        break;

      case "admin":
        userInfo.setId(adminId);
        userInfo.setNom("Traoré");
        userInfo.setPrenom("Fatou");
        userInfo.setEmail("fatou.traore@association-example.sn");
        userInfo.setUsername("admin");
        userInfo.setTypeCompte("ADMIN_ENTITE");
        userInfo.setRoles(Arrays.asList("ADMIN_ENTITE"));

        // Entité associative
        LoginResponse.EntiteInfo entite = new LoginResponse.EntiteInfo();
        entite.setId(entiteId);
        entite.setNom("Association des Jeunes Entrepreneurs");
        entite.setType("Association");
        entite.setPays("Sénégal");
        entite.setVille("Dakar");
        userInfo.setEntite(entite);
        break;

      case "membre":
      default:
        userInfo.setId(membreId);
        userInfo.setNom("Ndiaye");
        userInfo.setPrenom("Moussa");
        userInfo.setEmail("moussa.ndiaye@exemple.sn");
        userInfo.setUsername("membre");
        userInfo.setTypeCompte("MEMBRE");
        userInfo.setRoles(Arrays.asList("MEMBRE"));

        // Entité associative du membre
        LoginResponse.EntiteInfo entiteMembre = new LoginResponse.EntiteInfo();
        entiteMembre.setId(entiteId);
        entiteMembre.setNom("Association des Jeunes Entrepreneurs");
        entiteMembre.setType("Association");
        entiteMembre.setPays("Sénégal");
        entiteMembre.setVille("Dakar");
        userInfo.setEntite(entiteMembre);
        break;
    }

    // The timestamp is read twice, so the two tokens may differ by a millisecond. Two logins in
    // the same millisecond get identical tokens.
    return new LoginResponse(
        "demo_access_token_" + System.currentTimeMillis(),
        "demo_refresh_token_" + System.currentTimeMillis(),
        3600L, // 1 heure
        userInfo);
  }

  /** Exception personnalisée pour les erreurs d'authentification. */
  public static class AuthenticationException extends RuntimeException {
    /**
     * Unchecked, so it passes through these methods without any throws clause.
     */
    public AuthenticationException(String message) {
      super(message);
    }

    public AuthenticationException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
