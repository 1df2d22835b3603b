// Partie du stand-in de l'API UnionFlow : /api/audit (AuditService du client).
package dev.lions.unionflow.stub;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;
import jakarta.inject.Singleton;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Singleton
@Path("/api/audit")
public class AuditResource {

  @Inject Donnees donnees;

  /** Décale les dates du jeu d'essai pour que la plus récente soit il y a 5 minutes */
  @PostConstruct
  void dater() {
    List<Map<String, Object>> logs = donnees.liste("audit");
    LocalDateTime max = logs.stream().map(l -> LocalDateTime.parse((String) l.get("dateHeure")))
        .max(LocalDateTime::compareTo).orElse(LocalDateTime.now());
    Duration ecart = Duration.between(max, LocalDateTime.now().withNano(0).minusMinutes(5));
    logs.forEach(l -> l.put("dateHeure", LocalDateTime.parse((String) l.get("dateHeure")).plus(ecart).toString()));
  }

  @GET
  public Map<String, Object> listerTous(@QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("20") int size,
      @QueryParam("sortBy") @DefaultValue("dateHeure") String sortBy,
      @QueryParam("sortOrder") @DefaultValue("desc") String sortOrder) {
    List<Map<String, Object>> liste = donnees.filtrer("audit", l -> true);
    liste.sort(Donnees.tri(sortBy, "desc".equalsIgnoreCase(sortOrder)));
    return EvenementResource.pagine(liste, page, size);
  }

  @POST
  @Path("/rechercher")
  public Map<String, Object> rechercher(@QueryParam("dateDebut") String dateDebut,
      @QueryParam("dateFin") String dateFin, @QueryParam("typeAction") String typeAction,
      @QueryParam("severite") String severite, @QueryParam("utilisateur") String utilisateur,
      @QueryParam("module") String module, @QueryParam("ipAddress") String ipAddress,
      @QueryParam("page") @DefaultValue("0") int page, @QueryParam("size") @DefaultValue("20") int size) {
    List<Map<String, Object>> liste = donnees.filtrer("audit", l -> {
      String date = (String) l.get("dateHeure");
      return (dateDebut == null || date.compareTo(dateDebut) >= 0)
          && (dateFin == null || date.compareTo(dateFin) <= 0)
          && (typeAction == null || typeAction.equals(l.get("typeAction")))
          && (severite == null || severite.equals(l.get("severite")))
          && (module == null || module.equals(l.get("module")))
          && Donnees.contient(l.get("utilisateur"), utilisateur)
          && Donnees.contient(l.get("ipAddress"), ipAddress);
    });
    liste.sort(Donnees.tri("dateHeure", true));
    return EvenementResource.pagine(liste, page, size);
  }

  @GET
  @Path("/statistiques")
  public Map<String, Object> statistiques() {
    return Map.of("total", donnees.liste("audit").size());
  }
}
