// Partie du stand-in de l'API UnionFlow : les souscriptions des organisations aux formulaires.
package dev.lions.unionflow.stub;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

@Path("/api/souscriptions")
@Produces(MediaType.APPLICATION_JSON)
public class SouscriptionResource {

  @Inject Donnees donnees;

  /** Dates relatives des données ("+20" : dans 20 jours), pour qu'une échéance reste proche */
  @PostConstruct
  void dater() {
    donnees.liste("souscriptions").forEach(s -> s.replaceAll((cle, v) ->
        cle.startsWith("date") && v instanceof String t && t.matches("[+-]\\d+")
            ? LocalDate.now().plusDays(Integer.parseInt(t)).toString() : v));
  }

  @GET
  public List<Map<String, Object>> listerToutes(
      @QueryParam("organisationId") String organisationId,
      @QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("20") int size) {
    return Donnees.page(donnees.filtrer("souscriptions",
        s -> organisationId == null || organisationId.equals(s.get("organisationId"))), page, size);
  }

  /** La souscription ACTIVE et non échue de l'organisation, sinon 204 (aucune) */
  @GET
  @Path("/organisation/{organisationId}/active")
  public Map<String, Object> obtenirActive(@PathParam("organisationId") String organisationId) {
    String aujourdhui = LocalDate.now().toString();
    return listerToutes(organisationId, 0, 0).stream()
        .filter(s -> "ACTIVE".equals(s.get("statut"))
            && aujourdhui.compareTo(String.valueOf(s.get("dateFin"))) <= 0)
        .findFirst()
        .orElse(null);
  }
}
