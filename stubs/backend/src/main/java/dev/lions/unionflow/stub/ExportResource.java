// Partie du stand-in de l'API UnionFlow : /api/export (ExportClientService du client), fichiers CSV et texte.
package dev.lions.unionflow.stub;

import static dev.lions.unionflow.stub.CotisationResource.egal;
import static dev.lions.unionflow.stub.CotisationResource.montant;

import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

@Path("/api/export")
public class ExportResource {

  static final List<String> COLONNES = List.of("numeroReference", "nomMembre", "numeroMembre", "nomAssociation",
      "typeCotisation", "libelle", "montantDu", "montantPaye", "codeDevise", "statut", "dateEcheance",
      "datePaiement", "methodePaiement");

  @Inject Donnees donnees;

  static String csv(List<Map<String, Object>> cotisations) {
    StringBuilder csv = new StringBuilder(String.join(";", COLONNES)).append('\n');
    cotisations.forEach(c -> csv.append(COLONNES.stream()
        .map(k -> c.get(k) == null ? "" : '"' + c.get(k).toString().replace("\"", "\"\"") + '"')
        .collect(Collectors.joining(";"))).append('\n'));
    return csv.toString();
  }

  static String recu(Map<String, Object> c) {
    return "REÇU DE COTISATION N° " + c.get("numeroReference")
        + "\nMembre : " + c.get("nomMembre") + " (" + c.get("numeroMembre") + ")"
        + "\nOrganisation : " + c.get("nomAssociation")
        + "\nObjet : " + c.get("libelle") + " (" + c.get("typeCotisation") + ")"
        + "\nMontant dû : " + montant(c.get("montantDu")) + " " + c.get("codeDevise")
        + "\nMontant payé : " + montant(c.get("montantPaye")) + " " + c.get("codeDevise")
        + "\nStatut : " + c.get("statut")
        + "\nDate de paiement : " + (c.get("datePaiement") == null ? "-" : c.get("datePaiement"))
        + "\nMode de paiement : " + (c.get("methodePaiement") == null ? "-" : c.get("methodePaiement")) + "\n";
  }

  List<Map<String, Object>> parIds(List<String> ids) {
    return ids.stream().map(id -> CotisationResource.vue(donnees, donnees.trouver("cotisations", id))).toList();
  }

  @GET
  @Path("/cotisations/csv")
  @Produces("text/csv")
  public String exporterCotisationsCSV(@QueryParam("statut") String statut, @QueryParam("type") String type,
      @QueryParam("associationId") String associationId) {
    return csv(CotisationResource.vues(donnees, c -> egal(statut, c.get("statut")) && egal(type, c.get("typeCotisation")))
        .stream().filter(c -> egal(associationId, c.get("associationId"))).toList());
  }

  @POST
  @Path("/cotisations/csv")
  @Produces("text/csv")
  public String exporterCotisationsSelectionneesCSV(List<String> ids) {
    return csv(parIds(ids));
  }

  @GET
  @Path("/cotisations/{id}/recu")
  @Produces("text/plain")
  public String genererRecu(@PathParam("id") String id) {
    return recu(parIds(List.of(id)).get(0));
  }

  @POST
  @Path("/cotisations/recus")
  @Produces("text/plain")
  public String genererRecusGroupes(List<String> ids) {
    return parIds(ids).stream().map(ExportResource::recu).collect(Collectors.joining("\n--------\n\n"));
  }

  /** Échéances du mois, paiements reçus dans le mois (par mode) et retards du jour */
  @GET
  @Path("/rapport/mensuel")
  @Produces("text/plain")
  public String genererRapportMensuel(@QueryParam("annee") int annee, @QueryParam("mois") int mois,
      @QueryParam("associationId") String associationId) {
    String periode = "%d-%02d".formatted(annee, mois);
    List<Map<String, Object>> liste = CotisationResource.vues(donnees, c -> true).stream()
        .filter(c -> egal(associationId, c.get("associationId"))).toList();
    List<Map<String, Object>> echues = liste.stream()
        .filter(c -> String.valueOf(c.get("dateEcheance")).startsWith(periode)).toList();
    List<Map<String, Object>> payees = liste.stream()
        .filter(c -> String.valueOf(c.get("datePaiement")).startsWith(periode)).toList();
    List<Map<String, Object>> retards = liste.stream().filter(CotisationResource::enRetard).toList();
    Map<String, BigDecimal> parMode = new TreeMap<>();
    payees.forEach(c -> parMode.merge(java.util.Objects.toString(c.get("methodePaiement"), "non précisé"), montant(c.get("montantPaye")), BigDecimal::add));
    StringBuilder r = new StringBuilder("RAPPORT MENSUEL DES COTISATIONS " + periode + "\nOrganisation : "
        + (associationId == null ? "toutes" : donnees.trouver("organisations", associationId).get("nom")) + "\n\n");
    r.append("Échéances du mois : ").append(echues.size()).append(" cotisation(s), ")
        .append(somme(echues, "montantDu")).append(" XOF dus, ").append(somme(echues, "montantPaye"))
        .append(" XOF payés, ").append(Donnees.compter(echues, "statut", "PAYEE")).append(" payée(s)\n");
    r.append("Paiements reçus dans le mois : ").append(payees.size()).append(", ")
        .append(somme(payees, "montantPaye")).append(" XOF\n");
    parMode.forEach((mode, total) -> r.append("  ").append(mode).append(" : ").append(total).append(" XOF\n"));
    r.append("Cotisations en retard à ce jour : ").append(retards.size()).append(", ")
        .append(somme(retards, "montantDu").subtract(somme(retards, "montantPaye"))).append(" XOF restant dus\n");
    return r.toString();
  }

  static BigDecimal somme(List<Map<String, Object>> liste, String champ) {
    return liste.stream().map(c -> montant(c.get(champ))).reduce(BigDecimal.ZERO, BigDecimal::add);
  }
}
