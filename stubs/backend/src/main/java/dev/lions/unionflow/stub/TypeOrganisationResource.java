// Partie du stand-in de l'API UnionFlow : /api/types-organisations (TypeOrganisationClientService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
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

import java.util.List;
import java.util.Map;

@Path("/api/types-organisations")
@Produces(MediaType.APPLICATION_JSON)
public class TypeOrganisationResource {

  static final String TYPES = "typesOrganisations";

  @Inject Donnees donnees;

  @GET
  public List<Map<String, Object>> list(@QueryParam("onlyActifs") @DefaultValue("true") boolean onlyActifs) {
    return donnees.filtrer(TYPES, t -> !onlyActifs || !Boolean.FALSE.equals(t.get("actif")));
  }

  @POST
  public Map<String, Object> create(Map<String, Object> type) {
    return donnees.ajouter(TYPES, type);
  }

  @PUT
  @Path("/{id}")
  public Map<String, Object> update(@PathParam("id") String id, Map<String, Object> type) {
    return donnees.modifier(TYPES, id, type);
  }

  /** Désactive le type (il reste dans le catalogue) */
  @DELETE
  @Path("/{id}")
  public void disable(@PathParam("id") String id) {
    donnees.modifier(TYPES, id, Map.of("actif", false));
  }
}
