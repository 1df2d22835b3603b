// Partie du stand-in de l'API UnionFlow : /api/adhesions (AdhesionService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

@Path("/api/adhesions")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class AdhesionResource {

  static final String ADH = "adhesions";

  @Inject Donnees donnees;

  /** Les adhésions retenues, les plus récentes d'abord, paginées */
  private List<Map<String, Object>> page(Predicate<Map<String, Object>> filtre, int page, int size) {
    List<Map<String, Object>> liste = donnees.filtrer(ADH, filtre);
    liste.sort(Donnees.tri("dateDemande", true));
    return Donnees.page(liste, page, size);
  }

  @GET
  public List<Map<String, Object>> listerToutes(
      @QueryParam("page") @DefaultValue("0") int page, @QueryParam("size") @DefaultValue("20") int size) {
    return page(a -> true, page, size);
  }

  @GET
  @Path("/statut/{statut}")
  public List<Map<String, Object>> obtenirParStatut(@PathParam("statut") String statut,
      @QueryParam("page") @DefaultValue("0") int page, @QueryParam("size") @DefaultValue("20") int size) {
    return page(a -> statut.equals(a.get("statut")), page, size);
  }

  @GET
  @Path("/en-attente")
  public List<Map<String, Object>> obtenirEnAttente(
      @QueryParam("page") @DefaultValue("0") int page, @QueryParam("size") @DefaultValue("20") int size) {
    return page(a -> "EN_ATTENTE".equals(a.get("statut")), page, size);
  }

  /** Nouvelle demande (champs saisis seulement) : toujours EN_ATTENTE, noms repris des données */
  @POST
  public Map<String, Object> creer(Map<String, Object> demande) {
    if (demande.get("membreId") == null || demande.get("organisationId") == null) {
      throw new BadRequestException("Le membre et l'organisation sont obligatoires");
    }
    Map<String, Object> adhesion = new LinkedHashMap<>();
    for (String champ : List.of("membreId", "organisationId", "dateDemande", "fraisAdhesion", "montantPaye",
        "codeDevise", "observations")) {
      adhesion.put(champ, demande.get(champ));
    }
    Map<String, Object> membre = donnees.trouver("membres", adhesion.get("membreId"));
    adhesion.put("nomMembre", membre.get("prenom") + " " + membre.get("nom"));
    adhesion.put("numeroMembre", membre.get("numeroMembre"));
    adhesion.put("emailMembre", membre.get("email"));
    adhesion.put("nomOrganisation", donnees.trouver("organisations", adhesion.get("organisationId")).get("nom"));
    adhesion.put("numeroReference",
        String.format("ADH-%d-%04d", LocalDate.now().getYear(), donnees.liste(ADH).size() + 1));
    adhesion.put("statut", "EN_ATTENTE");
    adhesion.put("dateCreation", LocalDateTime.now().withNano(0).toString());
    return donnees.ajouter(ADH, adhesion);
  }

  /** Applique les valeurs si le statut actuel est l'un de ceux permis, sinon 409 */
  private Map<String, Object> changer(String id, Map<String, Object> valeurs, String... depuis) {
    Object statut = donnees.trouver(ADH, id).get("statut");
    if (!Arrays.asList(depuis).contains(statut)) {
      throw new WebApplicationException("Action impossible sur une adhésion " + statut, 409);
    }
    return donnees.modifier(ADH, id, valeurs);
  }

  @POST
  @Path("/{id}/approuver")
  public Map<String, Object> approuver(@PathParam("id") String id, @QueryParam("approuvePar") String approuvePar) {
    Map<String, Object> v = new HashMap<>();
    v.put("statut", "APPROUVEE");
    v.put("approuvePar", approuvePar);
    v.put("dateApprobation", LocalDate.now().toString());
    return changer(id, v, "EN_ATTENTE");
  }

  @POST
  @Path("/{id}/rejeter")
  public Map<String, Object> rejeter(@PathParam("id") String id, @QueryParam("motifRejet") String motifRejet) {
    if (motifRejet == null || motifRejet.isBlank()) {
      throw new BadRequestException("Le motif du rejet est obligatoire");
    }
    return changer(id, Map.of("statut", "REJETEE", "motifRejet", motifRejet), "EN_ATTENTE");
  }

  /** Le paiement s'ajoute au montant payé : PAYEE une fois les frais couverts, sinon EN_PAIEMENT */
  @POST
  @Path("/{id}/paiement")
  public Map<String, Object> enregistrerPaiement(@PathParam("id") String id,
      @QueryParam("montantPaye") BigDecimal montantPaye, @QueryParam("methodePaiement") String methodePaiement,
      @QueryParam("referencePaiement") String referencePaiement) {
    if (montantPaye == null || montantPaye.signum() <= 0) {
      throw new BadRequestException("Le montant payé doit être positif");
    }
    Map<String, Object> a = donnees.trouver(ADH, id);
    BigDecimal paye = nombre(a.get("montantPaye")).add(montantPaye);
    Map<String, Object> v = new HashMap<>();
    v.put("montantPaye", paye);
    v.put("statut", paye.compareTo(nombre(a.get("fraisAdhesion"))) >= 0 ? "PAYEE" : "EN_PAIEMENT");
    v.put("methodePaiement", methodePaiement);
    v.put("referencePaiement", referencePaiement);
    v.put("datePaiement", LocalDateTime.now().withNano(0).toString());
    return changer(id, v, "APPROUVEE", "EN_PAIEMENT");
  }

  private static BigDecimal nombre(Object valeur) {
    return valeur == null ? BigDecimal.ZERO : new BigDecimal(valeur.toString());
  }

  /** Approuvées : toutes celles passées par l'approbation (APPROUVEE, EN_PAIEMENT, PAYEE) */
  @GET
  @Path("/stats")
  public Map<String, Object> obtenirStatistiques() {
    List<Map<String, Object>> toutes = donnees.filtrer(ADH, a -> true);
    long total = toutes.size();
    long payees = Donnees.compter(toutes, "statut", "PAYEE");
    long approuvees =
        payees + Donnees.compter(toutes, "statut", "APPROUVEE") + Donnees.compter(toutes, "statut", "EN_PAIEMENT");
    Map<String, Object> s = new LinkedHashMap<>();
    s.put("totalAdhesions", total);
    s.put("adhesionsApprouvees", approuvees);
    s.put("adhesionsEnAttente", Donnees.compter(toutes, "statut", "EN_ATTENTE"));
    s.put("adhesionsPayees", payees);
    s.put("tauxApprobation", total == 0 ? 0.0 : 100.0 * approuvees / total);
    s.put("tauxPaiement", approuvees == 0 ? 0.0 : 100.0 * payees / approuvees);
    return s;
  }
}
