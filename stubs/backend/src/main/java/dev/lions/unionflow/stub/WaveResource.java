// Partie du stand-in de l'API UnionFlow : /api/wave (WaveService du client), stand-in du paiement Wave.
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.UriInfo;

import java.math.BigDecimal;
import java.net.URI;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.config.inject.ConfigProperty;

/**
 * Aucun paiement n'est jamais effectué : chaque session de paiement est enregistrée telle que
 * demandée et reste PENDING ; sa page de paiement le dit et renvoie à l'URL d'erreur de la session.
 */
@Path("/api/wave")
@Produces(MediaType.APPLICATION_JSON)
public class WaveResource {

  static final String SESSIONS = "waveSessions";

  @Inject Donnees donnees;

  @ConfigProperty(name = "unionflow.client.url")
  String clientUrl;

  /** Une URL de retour relative est résolue sur l'adresse du client web */
  private String absolue(String url) {
    return url == null ? null : URI.create(clientUrl).resolve(url).toString();
  }

  @POST
  @Path("/checkout/sessions")
  public Map<String, Object> creerSessionPaiement(@QueryParam("montant") BigDecimal montant,
      @QueryParam("devise") String devise, @QueryParam("successUrl") String successUrl,
      @QueryParam("errorUrl") String errorUrl, @QueryParam("reference") String reference,
      @QueryParam("description") String description, @QueryParam("organisationId") String organisationId,
      @QueryParam("membreId") String membreId, @Context UriInfo uri) {
    if (montant == null || montant.signum() <= 0) {
      throw new BadRequestException("Le montant doit être positif");
    }
    String waveSessionId = "cos-" + UUID.randomUUID().toString().substring(0, 8);
    Map<String, Object> s = new LinkedHashMap<>();
    s.put("waveSessionId", waveSessionId);
    s.put("waveUrl", uri.getBaseUriBuilder().path("api/wave/paiement").path(waveSessionId).build().toString());
    s.put("montant", montant);
    s.put("devise", devise);
    s.put("successUrl", absolue(successUrl));
    s.put("errorUrl", absolue(errorUrl));
    s.put("statut", "PENDING");
    s.put("organisationId", organisationId);
    s.put("membreId", membreId);
    s.put("referenceUnionFlow", reference);
    s.put("description", description);
    s.put("dateCreation", LocalDateTime.now().withNano(0).toString());
    return donnees.ajouter(SESSIONS, s);
  }

  @GET
  @Path("/checkout/sessions/{sessionId}")
  public Map<String, Object> verifierStatutSession(@PathParam("sessionId") String sessionId) {
    List<Map<String, Object>> trouvees = donnees.filtrer(SESSIONS, s -> sessionId.equals(s.get("waveSessionId")));
    if (trouvees.isEmpty()) {
      throw new NotFoundException("Session " + sessionId + " introuvable");
    }
    return trouvees.get(0);
  }

  /** La page de paiement du stand-in : rien n'est payé, retour à l'URL d'erreur */
  @GET
  @Path("/paiement/{sessionId}")
  @Produces(MediaType.TEXT_HTML)
  public String pagePaiement(@PathParam("sessionId") String sessionId) {
    Map<String, Object> s = verifierStatutSession(sessionId);
    return "<html><body><h1>Wave (stand-in)</h1><p>Aucun paiement n'est effectué par ce stand-in.</p>"
        + "<p>Session " + sessionId + " : " + s.get("montant") + " " + s.get("devise") + "</p>"
        + "<p><a id=\"retour\" href=\"" + s.get("errorUrl") + "\">Retour à UnionFlow</a></p></body></html>";
  }

  /** Solde calculé sur les sessions : rien n'étant jamais payé, le disponible reste nul */
  @GET
  @Path("/balance")
  public Map<String, Object> consulterSolde() {
    List<Map<String, Object>> sessions = donnees.filtrer(SESSIONS, s -> true);
    BigDecimal enAttente = sessions.stream().filter(s -> "PENDING".equals(s.get("statut")))
        .map(s -> new BigDecimal(s.get("montant").toString())).reduce(BigDecimal.ZERO, BigDecimal::add);
    Map<String, Object> b = new LinkedHashMap<>();
    b.put("soldeDisponible", BigDecimal.ZERO);
    b.put("soldeEnAttente", enAttente);
    b.put("soldeTotal", enAttente);
    b.put("devise", "XOF");
    b.put("nomBusiness", "UnionFlow");
    b.put("statutWallet", "ACTIVE");
    b.put("dateDerniereMiseAJour", LocalDateTime.now().withNano(0).toString());
    return b;
  }

  @GET
  @Path("/test")
  public Map<String, Object> testerConnexion() {
    return Map.of("success", true, "message", "Stand-in Wave joignable, aucun paiement réel");
  }
}
