// Partie du stand-in de l'API UnionFlow : /api/cotisations (CotisationService du client).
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

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Path("/api/cotisations")
public class CotisationResource {

  @Inject Donnees donnees;

  /** Cotisation avec les noms du membre et de son organisation (jointure, comme le vrai serveur) */
  static Map<String, Object> vue(Donnees donnees, Map<String, Object> c) {
    Map<String, Object> v = new LinkedHashMap<>(c);
    donnees.filtrer("membres", m -> m.get("id").equals(c.get("membreId"))).forEach(m -> {
      v.putIfAbsent("nomMembre", m.get("prenom") + " " + m.get("nom"));
      v.putIfAbsent("numeroMembre", m.get("numeroMembre"));
      v.putIfAbsent("associationId", m.get("associationId"));
    });
    donnees.filtrer("organisations", o -> o.get("id").equals(v.get("associationId")))
        .forEach(o -> v.putIfAbsent("nomAssociation", o.get("nom")));
    v.putIfAbsent("codeDevise", "XOF");
    return v;
  }

  /** Les cotisations retenues, jointes, de l'échéance la plus récente à la plus ancienne */
  static List<Map<String, Object>> vues(Donnees donnees, java.util.function.Predicate<Map<String, Object>> filtre) {
    List<Map<String, Object>> liste = donnees.filtrer("cotisations", filtre);
    liste.sort(Donnees.tri("dateEcheance", true));
    return liste.stream().map(c -> vue(donnees, c)).toList();
  }

  /** Échue et ni payée, ni annulée, ni remboursée */
  static boolean enRetard(Map<String, Object> c) {
    return !Set.of("PAYEE", "ANNULEE", "REMBOURSEE").contains(c.get("statut")) && c.get("dateEcheance") != null
        && LocalDate.parse(c.get("dateEcheance").toString()).isBefore(LocalDate.now());
  }

  /** Un filtre vide ou absent laisse tout passer */
  static boolean egal(String filtre, Object valeur) {
    return filtre == null || filtre.isEmpty() || filtre.equals(valeur);
  }

  static BigDecimal montant(Object valeur) {
    return valeur == null ? BigDecimal.ZERO : new BigDecimal(valeur.toString());
  }

  @GET
  public List<Map<String, Object>> listerToutes(@QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("20") int size) {
    return Donnees.page(vues(donnees, c -> true), page, size);
  }

  @POST
  public Map<String, Object> creer(Map<String, Object> cotisation) {
    Map<String, Object> c = donnees.ajouter("cotisations", cotisation);
    c.putIfAbsent("numeroReference", "COT-" + LocalDate.now().getYear() + "-" + c.get("id").toString().substring(0, 8).toUpperCase());
    c.putIfAbsent("dateCreation", LocalDateTime.now().withNano(0).toString());
    return vue(donnees, c);
  }

  @PUT
  @Path("/{id}")
  public Map<String, Object> modifier(@PathParam("id") String id, Map<String, Object> cotisation) {
    return vue(donnees, donnees.modifier("cotisations", id, cotisation));
  }

  @DELETE
  @Path("/{id}")
  public void supprimer(@PathParam("id") String id) {
    donnees.supprimer("cotisations", id);
  }

  @GET
  @Path("/membre/{membreId}")
  public List<Map<String, Object>> obtenirParMembre(@PathParam("membreId") String membreId,
      @QueryParam("page") @DefaultValue("0") int page, @QueryParam("size") @DefaultValue("20") int size) {
    return Donnees.page(vues(donnees, c -> membreId.equals(c.get("membreId"))), page, size);
  }

  @GET
  @Path("/en-retard")
  public List<Map<String, Object>> obtenirEnRetard(@QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("20") int size) {
    return Donnees.page(vues(donnees, CotisationResource::enRetard), page, size);
  }

  /** annee et mois portent sur la date d'échéance */
  @GET
  @Path("/recherche")
  public List<Map<String, Object>> rechercher(@QueryParam("membreId") String membreId,
      @QueryParam("statut") String statut, @QueryParam("typeCotisation") String typeCotisation,
      @QueryParam("annee") Integer annee, @QueryParam("mois") Integer mois,
      @QueryParam("page") @DefaultValue("0") int page, @QueryParam("size") @DefaultValue("20") int size) {
    return Donnees.page(vues(donnees, c -> {
      String echeance = String.valueOf(c.get("dateEcheance"));
      return egal(membreId, c.get("membreId")) && egal(statut, c.get("statut"))
          && egal(typeCotisation, c.get("typeCotisation"))
          && (annee == null || echeance.startsWith(annee + "-"))
          && (mois == null || echeance.startsWith("-%02d-".formatted(mois), 4));
    }), page, size);
  }

  /** tauxPaiement : part des cotisations payées, en % */
  @GET
  @Path("/stats")
  public Map<String, Object> obtenirStatistiques() {
    List<Map<String, Object>> liste = donnees.filtrer("cotisations", c -> true);
    long total = liste.size();
    long payees = Donnees.compter(liste, "statut", "PAYEE");
    return Map.of("totalCotisations", total, "cotisationsPayees", payees,
        "cotisationsEnRetard", liste.stream().filter(CotisationResource::enRetard).count(),
        "tauxPaiement", total == 0 ? 0.0 : Math.round(1000.0 * payees / total) / 10.0);
  }
}
