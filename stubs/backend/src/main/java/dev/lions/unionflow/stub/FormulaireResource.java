// Partie du stand-in de l'API UnionFlow : les formulaires (plans d'abonnement).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

@Path("/api/formulaires")
@Produces(MediaType.APPLICATION_JSON)
public class FormulaireResource {

  @Inject Donnees donnees;

  @GET
  public List<Map<String, Object>> listerTous() {
    return donnees.liste("formulaires");
  }

  @GET
  @Path("/actifs")
  public List<Map<String, Object>> listerActifs() {
    return donnees.filtrer("formulaires", f -> Boolean.TRUE.equals(f.get("actif")));
  }

  /** Les formulaires actifs ayant des souscriptions, du plus souscrit au moins souscrit (3 au plus) */
  @GET
  @Path("/populaires")
  public List<Map<String, Object>> listerPopulaires() {
    List<Map<String, Object>> souscriptions = donnees.liste("souscriptions");
    return listerActifs().stream()
        .filter(f -> Donnees.compter(souscriptions, "formulaireId", f.get("id")) > 0)
        .sorted(Comparator.comparingLong(f -> -Donnees.compter(souscriptions, "formulaireId", f.get("id"))))
        .limit(3)
        .toList();
  }
}
