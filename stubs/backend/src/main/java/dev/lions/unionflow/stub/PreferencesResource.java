// Partie du stand-in de l'API UnionFlow : /api/preferences (PreferencesService du client), gardées par utilisateur.
package dev.lions.unionflow.stub;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@ApplicationScoped
@Path("/api/preferences/{utilisateurId}")
public class PreferencesResource {

  /** Préférences d'un utilisateur qui n'en a pas enregistré */
  static final Map<String, Boolean> DEFAUTS = Map.of("NOUVEL_EVENEMENT", true, "NOUVELLE_COTISATION", true,
      "NOUVEAU_MEMBRE", false, "EMAIL", true, "SMS", false, "RAPPEL_COTISATION", false, "RAPPEL_EVENEMENT", false);

  private final Map<String, Map<String, Boolean>> parUtilisateur = new ConcurrentHashMap<>();

  @GET
  public Map<String, Boolean> obtenirPreferences(@PathParam("utilisateurId") String id) {
    return parUtilisateur.getOrDefault(id, DEFAUTS);
  }

  /** Les clés reçues remplacent celles enregistrées, les autres restent */
  @PUT
  public void mettreAJourPreferences(@PathParam("utilisateurId") String id, Map<String, Boolean> preferences) {
    Map<String, Boolean> p = new HashMap<>(obtenirPreferences(id));
    p.putAll(preferences);
    parUtilisateur.put(id, p);
  }

  @POST
  @Path("/reinitialiser")
  public void reinitialiserPreferences(@PathParam("utilisateurId") String id) {
    parUtilisateur.remove(id);
  }

  @GET
  @Path("/export")
  public Map<String, Object> exporterPreferences(@PathParam("utilisateurId") String id) {
    return Map.of("utilisateurId", id, "preferences", obtenirPreferences(id),
        "dateExport", LocalDateTime.now().withNano(0).toString());
  }
}
