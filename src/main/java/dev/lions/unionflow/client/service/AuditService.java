/*
 * Declares a REST client for audit logs at a fixed base URI rather than a configuration key. It
 * registers the default headers factory so that configured incoming headers are propagated on each
 * call.
 */
package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.AuditLogDTO;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.Map;

import org.eclipse.microprofile.rest.client.annotation.RegisterClientHeaders;
import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

@RegisterRestClient(baseUri = "http://localhost:8085")
@RegisterClientHeaders
@Path("/api/audit")
public interface AuditService {

  /**
   * page and size are primitive ints with no default, so every call must supply them; the paged
   * result arrives as an untyped map.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  Map<String, Object> listerTous(@QueryParam("page") int page,
                                 @QueryParam("size") int size,
                                 @QueryParam("sortBy") String sortBy,
                                 @QueryParam("sortOrder") String sortOrder);

  /**
   * Search criteria travel as query parameters on a POST that has no request body.
   */
  @POST
  @Path("/rechercher")
  @Produces(MediaType.APPLICATION_JSON)
  Map<String, Object> rechercher(@QueryParam("dateDebut") String dateDebut,
                                 @QueryParam("dateFin") String dateFin,
                                 @QueryParam("typeAction") String typeAction,
                                 @QueryParam("severite") String severite,
                                 @QueryParam("utilisateur") String utilisateur,
                                 @QueryParam("module") String module,
                                 @QueryParam("ipAddress") String ipAddress,
                                 @QueryParam("page") int page,
                                 @QueryParam("size") int size);

  /**
   * The only method that sends a body, serialized as JSON; it reads an AuditLogDTO back.
   */
  @POST
  @Consumes(MediaType.APPLICATION_JSON)
  @Produces(MediaType.APPLICATION_JSON)
  AuditLogDTO enregistrerLog(AuditLogDTO auditLog);

  @GET
  @Path("/statistiques")
  @Produces(MediaType.APPLICATION_JSON)
  Map<String, Object> getStatistiques();
}
