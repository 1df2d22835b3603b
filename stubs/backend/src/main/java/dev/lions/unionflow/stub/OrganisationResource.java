// Partie du stand-in de l'API UnionFlow : /api/organisations (AssociationService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@Path("/api/organisations")
@Produces(MediaType.APPLICATION_JSON)
public class OrganisationResource {

  static final String ORGS = "organisations";

  @Inject Donnees donnees;

  /** L'organisation avec son nombre de membres, compté dans les membres */
  private Map<String, Object> avecMembres(Map<String, Object> o) {
    Map<String, Object> copie = new LinkedHashMap<>(o);
    copie.put("nombreMembres", Donnees.compter(donnees.liste("membres"), "associationId", o.get("id")));
    return copie;
  }

  private List<Map<String, Object>> pageDe(List<Map<String, Object>> liste, int page, int size) {
    return Donnees.page(liste, page, size).stream().map(this::avecMembres).collect(Collectors.toList());
  }

  @GET
  public List<Map<String, Object>> listerToutes(
      @QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("1000") int size) {
    return pageDe(donnees.liste(ORGS), page, size);
  }

  @GET
  @Path("/{id}")
  public Map<String, Object> obtenirParId(@PathParam("id") String id) {
    return avecMembres(donnees.trouver(ORGS, id));
  }

  @POST
  public Map<String, Object> creer(Map<String, Object> organisation) {
    if (organisation.get("nom") == null || organisation.get("nom").toString().isBlank()) {
      throw new BadRequestException("Le nom est obligatoire");
    }
    return avecMembres(donnees.ajouter(ORGS, organisation));
  }

  @PUT
  @Path("/{id}")
  public Map<String, Object> modifier(@PathParam("id") String id, Map<String, Object> organisation) {
    organisation.remove("nombreMembres");
    return avecMembres(donnees.modifier(ORGS, id, organisation));
  }

  @DELETE
  @Path("/{id}")
  public void supprimer(@PathParam("id") String id) {
    donnees.supprimer(ORGS, id);
  }

  @GET
  @Path("/recherche")
  public List<Map<String, Object>> rechercher(
      @QueryParam("nom") String nom,
      @QueryParam("type") String type,
      @QueryParam("statut") String statut,
      @QueryParam("region") String region,
      @QueryParam("ville") String ville,
      @QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("20") int size) {
    return pageDe(
        donnees.filtrer(ORGS, o -> Donnees.contient(o.get("nom"), nom)
            && Donnees.contient(o.get("typeAssociation"), type)
            && Donnees.contient(o.get("statut"), statut)
            && Donnees.contient(o.get("region"), region)
            && Donnees.contient(o.get("ville"), ville)),
        page, size);
  }

  @POST
  @Path("/{id}/activer")
  public Map<String, Object> activer(@PathParam("id") String id) {
    return avecMembres(donnees.modifier(ORGS, id, Map.of("statut", "ACTIVE")));
  }

  @POST
  @Path("/{id}/suspendre")
  public Map<String, Object> suspendre(@PathParam("id") String id) {
    return avecMembres(donnees.modifier(ORGS, id, Map.of("statut", "SUSPENDUE")));
  }

  /** Comptes par statut ; « inactives » = toutes celles qui ne sont pas ACTIVE */
  @GET
  @Path("/statistiques")
  public Map<String, Object> statistiques() {
    List<Map<String, Object>> orgs = donnees.liste(ORGS);
    long actives = Donnees.compter(orgs, "statut", "ACTIVE");
    Map<String, Object> stats = new LinkedHashMap<>();
    stats.put("totalAssociations", orgs.size());
    stats.put("associationsActives", actives);
    stats.put("associationsInactives", orgs.size() - actives);
    stats.put("associationsSuspendues", Donnees.compter(orgs, "statut", "SUSPENDUE"));
    stats.put("associationsDissoutes", Donnees.compter(orgs, "statut", "DISSOUTE"));
    return stats;
  }
}
