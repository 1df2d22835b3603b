// Partie du stand-in de l'API UnionFlow : /api/evenements (EvenementService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Path("/api/evenements")
public class EvenementResource {

  @Inject Donnees donnees;

  /** Réponse paginée : { data, total, page, size } */
  static Map<String, Object> pagine(List<Map<String, Object>> liste, int page, int size) {
    return Map.of("data", Donnees.page(liste, page, size), "total", liste.size(), "page", page, "size", size);
  }

  @GET
  public Map<String, Object> listerTous(@QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("20") int size,
      @QueryParam("sort") @DefaultValue("dateDebut") String sort,
      @QueryParam("direction") @DefaultValue("asc") String direction) {
    List<Map<String, Object>> liste = donnees.filtrer("evenements", e -> true);
    liste.sort(Donnees.tri(sort, "desc".equalsIgnoreCase(direction)));
    return pagine(liste, page, size);
  }

  @GET
  @Path("/a-venir")
  public Map<String, Object> listerAVenir(@QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("10") int size) {
    String aujourdhui = LocalDate.now().toString();
    List<Map<String, Object>> liste = donnees.filtrer("evenements",
        e -> String.valueOf(e.get("dateDebut")).compareTo(aujourdhui) >= 0 && !"ANNULE".equals(e.get("statut")));
    liste.sort(Donnees.tri("dateDebut", false));
    return pagine(liste, page, size);
  }

  @GET
  @Path("/count")
  public Map<String, Object> compter() {
    return Map.of("total", donnees.liste("evenements").size());
  }

  @POST
  public Map<String, Object> creer(Map<String, Object> evenement) {
    evenement.putIfAbsent("participantsInscrits", 0);
    evenement.put("dateCreation", LocalDateTime.now().withNano(0).toString());
    return donnees.ajouter("evenements", evenement);
  }

  @PUT
  @Path("/{id}")
  public Map<String, Object> modifier(@PathParam("id") String id, Map<String, Object> evenement) {
    return donnees.modifier("evenements", id, evenement);
  }

  @DELETE
  @Path("/{id}")
  public void supprimer(@PathParam("id") String id) {
    donnees.supprimer("evenements", id);
  }

  /** Inscrit un membre : refusé (409) quand l'événement est complet */
  @POST
  @Path("/{evenementId}/participants/{membreId}")
  public void inscrireParticipant(@PathParam("evenementId") String evenementId,
      @PathParam("membreId") String membreId) {
    donnees.trouver("membres", membreId);
    synchronized (donnees) {
      Map<String, Object> evenement = donnees.trouver("evenements", evenementId);
      int inscrits = evenement.get("participantsInscrits") instanceof Number n ? n.intValue() : 0;
      if (evenement.get("capaciteMax") instanceof Number max && inscrits >= max.intValue()) {
        throw new WebApplicationException("Événement complet", 409);
      }
      evenement.put("participantsInscrits", inscrits + 1);
    }
  }
}
