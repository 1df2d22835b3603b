/*
 * Declares a MicroProfile REST client for aid requests under /api/demandes-aide. Its base URL is
 * read from the unionflow-api configuration key. Each method becomes one JSON HTTP call, and the
 * reply is mapped back to DemandeAideDTO or a list of them.
 */
package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.DemandeAideDTO;

import jakarta.ws.rs.Consumes;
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
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Interface REST Client pour l'API Demandes d'Aide.
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/demandes-aide")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface DemandeAideService {

  /**
   * Returns one page as a plain list with no total count. Because page and size are primitive
   * ints, a value is always sent.
   */
  @GET
  List<DemandeAideDTO> listerToutes(@QueryParam("page") @DefaultValue("0") int page, @QueryParam("size") @DefaultValue("20") int size);

  @GET
  @Path("/{id}")
  DemandeAideDTO obtenirParId(@PathParam("id") UUID id);

  @GET
  @Path("/search")
  List<DemandeAideDTO> rechercher(
      @QueryParam("statut") String statut,
      @QueryParam("type") String type,
      @QueryParam("urgence") String urgence,
      @QueryParam("page") @DefaultValue("0") int page,
      @QueryParam("size") @DefaultValue("20") int size);

  @POST
  DemandeAideDTO creer(DemandeAideDTO demande);

  @PUT
  @Path("/{id}")
  DemandeAideDTO modifier(@PathParam("id") UUID id, DemandeAideDTO demande);

  @DELETE
  @Path("/{id}")
  void supprimer(@PathParam("id") UUID id);

  /**
   * Approval and rejection are PUT calls with no request body. Only the id in the path selects the
   * request, and the returned DTO is the server's updated copy.
   */
  @PUT
  @Path("/{id}/approuver")
  DemandeAideDTO approuver(@PathParam("id") UUID id);

  @PUT
  @Path("/{id}/rejeter")
  DemandeAideDTO rejeter(@PathParam("id") UUID id);
}
