/*
 * Declares a MicroProfile REST client for events under /api/evenements, configured by the
 * unionflow-api key, with JSON in both directions. Listing, search and count calls return an
 * untyped Map rather than DTOs, so callers must read page content and counters by key.
 * Single-event calls return EvenementDTO. Participant calls link a member id to an event id
 * through the path alone.
 */
package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.EvenementDTO;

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
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Interface REST Client pour l'API Événements.
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/evenements")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface EvenementService {

  /**
   * Sorting is done by the server: sort names a field and direction gives its order. The
   * annotations default these to dateDebut ascending.
   */
  @GET
  Map<String, Object> listerTous(@QueryParam("page") @DefaultValue("0") int page,
                                  @QueryParam("size") @DefaultValue("20") int size,
                                  @QueryParam("sort") @DefaultValue("dateDebut") String sort,
                                  @QueryParam("direction") @DefaultValue("asc") String direction);

  @GET
  @Path("/{id}")
  EvenementDTO obtenirParId(@PathParam("id") UUID id);

  @POST
  EvenementDTO creer(EvenementDTO evenement);

  @PUT
  @Path("/{id}")
  EvenementDTO modifier(@PathParam("id") UUID id, EvenementDTO evenement);

  @DELETE
  @Path("/{id}")
  void supprimer(@PathParam("id") UUID id);

  /**
   * Upcoming events default to a page size of 10 instead of 20.
   */
  @GET
  @Path("/a-venir")
  Map<String, Object> listerAVenir(@QueryParam("page") @DefaultValue("0") int page,
                                    @QueryParam("size") @DefaultValue("10") int size);

  /**
   * Date bounds travel as raw strings, so their format is whatever the server parses. This client
   * does no conversion or validation.
   */
  @GET
  @Path("/search")
  Map<String, Object> rechercher(@QueryParam("titre") String titre,
                                  @QueryParam("type") String type,
                                  @QueryParam("statut") String statut,
                                  @QueryParam("dateDebut") String dateDebut,
                                  @QueryParam("dateFin") String dateFin,
                                  @QueryParam("page") @DefaultValue("0") int page,
                                  @QueryParam("size") @DefaultValue("20") int size);

  @GET
  @Path("/statut/{statut}")
  Map<String, Object> listerParStatut(@PathParam("statut") String statut,
                                       @QueryParam("page") @DefaultValue("0") int page,
                                       @QueryParam("size") @DefaultValue("20") int size);

  @GET
  @Path("/association/{associationId}")
  Map<String, Object> listerParAssociation(@PathParam("associationId") UUID associationId,
                                            @QueryParam("page") @DefaultValue("0") int page,
                                            @QueryParam("size") @DefaultValue("20") int size);

  /**
   * The count comes back as a Map, not a number, so the caller must know which key the server uses
   * for it.
   */
  @GET
  @Path("/count")
  Map<String, Object> compter();

  // Gestion des participants

  @POST
  @Path("/{evenementId}/participants/{membreId}")
  void inscrireParticipant(@PathParam("evenementId") UUID evenementId,
                           @PathParam("membreId") UUID membreId);

  /**
   * Unregistering mirrors registration: it uses the same path with both ids, but DELETE instead of
   * POST, with no body and no result.
   */
  @DELETE
  @Path("/{evenementId}/participants/{membreId}")
  void desinscrireParticipant(@PathParam("evenementId") UUID evenementId,
                               @PathParam("membreId") UUID membreId);

  /**
   * Participants come back as a list of generic maps, one per entry, rather than as member DTOs.
   */
  @GET
  @Path("/{evenementId}/participants")
  List<Map<String, Object>> listerParticipants(@PathParam("evenementId") UUID evenementId);
}
