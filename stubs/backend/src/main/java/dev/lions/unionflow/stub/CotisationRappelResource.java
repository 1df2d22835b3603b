// Partie du stand-in de l'API UnionFlow : /api/cotisations/rappels/groupes (CotisationService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.Map;

@Path("/api/cotisations")
@Produces(MediaType.APPLICATION_JSON)
public class CotisationRappelResource {

  @Inject Donnees donnees;

  /** rappelsEnvoyes = nombre de membres donnés qui ont au moins une cotisation due (ni payée ni annulée) */
  @POST
  @Path("/rappels/groupes")
  public Map<String, Integer> envoyerRappelsGroupes(List<String> membreIds) {
    long n = membreIds.stream().filter(id -> !donnees.filtrer("cotisations",
        c -> id.equals(c.get("membreId")) && !List.of("PAYEE", "ANNULEE").contains(c.get("statut"))).isEmpty()).count();
    return Map.of("rappelsEnvoyes", (int) n);
  }
}
