/*
 * Declares a MicroProfile REST client for subscriptions under /api/souscriptions, configured by
 * the unionflow-api key, exchanging SouscriptionDTO as JSON.
 */
package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.SouscriptionDTO;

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
 * Interface REST Client pour l'API Souscriptions.
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/souscriptions")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface SouscriptionService {

  /**
   * Here organisationId is an optional query filter, while obtenirActive puts it in the path. Page
   * and size are always sent, since they are primitives.
   */
  @GET
  List<SouscriptionDTO> listerToutes(@QueryParam("organisationId") UUID organisationId,
                                      @QueryParam("page") @DefaultValue("0") int page,
                                      @QueryParam("size") @DefaultValue("20") int size);

  @GET
  @Path("/{id}")
  SouscriptionDTO obtenirParId(@PathParam("id") UUID id);

  /**
   * Asks for the single active subscription of an organisation. This interface does not decide
   * what happens when none exists.
   */
  @GET
  @Path("/organisation/{organisationId}/active")
  SouscriptionDTO obtenirActive(@PathParam("organisationId") UUID organisationId);

  @POST
  SouscriptionDTO creer(SouscriptionDTO souscription);

  @PUT
  @Path("/{id}")
  SouscriptionDTO modifier(@PathParam("id") UUID id, SouscriptionDTO souscription);

  @DELETE
  @Path("/{id}")
  void supprimer(@PathParam("id") UUID id);

  /**
   * Renewal is a PUT with no body: the id alone selects the subscription, and the renewed state is
   * returned.
   */
  @PUT
  @Path("/{id}/renouveler")
  SouscriptionDTO renouveler(@PathParam("id") UUID id);
}
