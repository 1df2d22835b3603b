// Partie du stand-in de l'API UnionFlow : /api/auth/refresh (AuthenticationService du client).
package dev.lions.unionflow.stub;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.microprofile.config.inject.ConfigProperty;

/** /api/auth/refresh : échange le refresh token au point de jeton du serveur de connexion. */
@Path("/api/auth")
public class AuthResource {

  @ConfigProperty(name = "unionflow.oidc.token-url")
  String tokenUrl;

  @ConfigProperty(name = "unionflow.oidc.client-id")
  String clientId;

  @ConfigProperty(name = "unionflow.oidc.client-secret")
  String clientSecret;

  @POST
  @Path("/refresh")
  @Produces(MediaType.APPLICATION_JSON)
  public Map<String, Object> refresh(@HeaderParam("Authorization") String authorization)
      throws Exception {
    if (authorization == null || !authorization.startsWith("Bearer ")) {
      throw new WebApplicationException("Refresh token absent", 401);
    }
    String refreshToken = authorization.substring("Bearer ".length());
    String basic =
        Base64.getEncoder()
            .encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
    HttpRequest requete =
        HttpRequest.newBuilder(URI.create(tokenUrl))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .header("Authorization", "Basic " + basic)
            .POST(
                HttpRequest.BodyPublishers.ofString(
                    "grant_type=refresh_token&refresh_token="
                        + URLEncoder.encode(refreshToken, StandardCharsets.UTF_8)))
            .build();
    HttpResponse<String> reponse =
        HttpClient.newHttpClient().send(requete, HttpResponse.BodyHandlers.ofString());
    if (reponse.statusCode() != 200) {
      throw new WebApplicationException("Refresh refusé: " + reponse.body(), 401);
    }
    Map<?, ?> jeton = new ObjectMapper().readValue(reponse.body(), Map.class);
    Map<String, Object> resultat = new LinkedHashMap<>();
    resultat.put("accessToken", jeton.get("access_token"));
    resultat.put("refreshToken", jeton.get("refresh_token"));
    resultat.put("tokenType", jeton.get("token_type"));
    resultat.put("expiresIn", jeton.get("expires_in"));
    return resultat;
  }
}
