// Partie du stand-in de l'API UnionFlow : /api/v1/analytics (AnalyticsService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** KPIs calculés depuis les membres, cotisations et événements, pour une période et une organisation */
@Path("/api/v1/analytics")
public class AnalyticsResource {

  @Inject Donnees donnees;

  @GET
  @Path("/kpis")
  public Map<String, Object> obtenirTousLesKPI(@QueryParam("periode") String periode,
      @QueryParam("organisationId") String organisationId) {
    LocalDate[] p = bornes(periode);
    return kpis(p[0], p[1], organisationId);
  }

  /** Variation (%) de chaque KPI par rapport à la période précédente de même durée */
  @GET
  @Path("/evolutions")
  public Map<String, Object> obtenirEvolutionsKPI(@QueryParam("periode") String periode,
      @QueryParam("organisationId") String organisationId) {
    LocalDate[] p = bornes(periode);
    long jours = ChronoUnit.DAYS.between(p[0], p[1]) + 1;
    Map<String, Object> precedents = kpis(p[0].minusDays(jours), p[0].minusDays(1), organisationId);
    Map<String, Object> evolutions = new LinkedHashMap<>();
    kpis(p[0], p[1], organisationId).forEach((cle, valeur) -> {
      double avant = ((Number) precedents.get(cle)).doubleValue();
      double apres = ((Number) valeur).doubleValue();
      evolutions.put(cle, avant == 0 ? (apres == 0 ? 0.0 : 100.0) : Math.round((apres - avant) / avant * 1000) / 10.0);
    });
    return evolutions;
  }

  private static LocalDate[] bornes(String periode) {
    LocalDate fin = LocalDate.now();
    LocalDate debut = switch (String.valueOf(periode)) {
      case "SEPT_DERNIERS_JOURS" -> fin.minusDays(7);
      case "TROIS_DERNIERS_MOIS" -> fin.minusMonths(3);
      case "SIX_DERNIERS_MOIS" -> fin.minusMonths(6);
      case "CETTE_ANNEE" -> fin.withDayOfYear(1);
      default -> fin.minusDays(30);
    };
    return new LocalDate[] {debut, fin};
  }

  /** Membres actifs inscrits à la fin de la période, cotisations payées et événements non annulés pendant elle */
  private Map<String, Object> kpis(LocalDate debut, LocalDate fin, String organisationId) {
    // Une cotisation sans organisation est celle de son membre
    Predicate<Map<String, Object>> org = o -> organisationId == null || organisationId.isBlank()
        || organisationId.equals(o.get("associationId")) || donnees.filtrer("membres",
            m -> organisationId.equals(m.get("associationId"))).stream().anyMatch(m -> m.get("id").equals(o.get("membreId")));
    Map<String, Object> kpis = new LinkedHashMap<>();
    kpis.put("NOMBRE_MEMBRES_ACTIFS", donnees.filtrer("membres", m -> org.test(m)
        && "ACTIF".equals(m.get("statut")) && entre(m.get("dateInscription"), LocalDate.MIN, fin)).size());
    kpis.put("TOTAL_COTISATIONS_COLLECTEES", donnees.filtrer("cotisations", c -> org.test(c)
        && c.get("montantPaye") != null && entre(c.get("datePaiement"), debut, fin)).stream()
        .map(c -> new BigDecimal(String.valueOf(c.get("montantPaye"))))
        .reduce(BigDecimal.ZERO, BigDecimal::add));
    kpis.put("NOMBRE_EVENEMENTS_ORGANISES", donnees.filtrer("evenements", e -> org.test(e)
        && !"ANNULE".equals(e.get("statut")) && entre(e.get("dateDebut"), debut, fin)).size());
    return kpis;
  }

  private static boolean entre(Object date, LocalDate debut, LocalDate fin) {
    if (date == null) {
      return false;
    }
    LocalDate jour = LocalDate.parse(String.valueOf(date).substring(0, 10));
    return !jour.isBefore(debut) && !jour.isAfter(fin);
  }
}
