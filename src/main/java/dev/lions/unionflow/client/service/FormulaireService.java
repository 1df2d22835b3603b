/*
 * Declares a MicroProfile REST client for forms under /api/formulaires, configured by the
 * unionflow-api key. Each method maps to one JSON call that exchanges FormulaireDTO values.
 */
package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.FormulaireDTO;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DELETE;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Interface REST Client pour l'API Formulaires.
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/formulaires")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface FormulaireService {

  /**
   * None of the list calls here take page or size, so each returns whatever the server sends in a
   * single response.
   */
  @GET
  List<FormulaireDTO> listerTous();

  @GET
  @Path("/{id}")
  FormulaireDTO obtenirParId(@PathParam("id") UUID id);

  @GET
  @Path("/actifs")
  List<FormulaireDTO> listerActifs();

  @GET
  @Path("/populaires")
  List<FormulaireDTO> listerPopulaires();

  @POST
  FormulaireDTO creer(FormulaireDTO formulaire);

  @PUT
  @Path("/{id}")
  FormulaireDTO modifier(@PathParam("id") UUID id, FormulaireDTO formulaire);

  @DELETE
  @Path("/{id}")
  void supprimer(@PathParam("id") UUID id);

  /**
   * Activation and deactivation are body-less PUTs on sub-paths of the form id, and both return
   * the updated form.
   */
  @PUT
  @Path("/{id}/activer")
  FormulaireDTO activer(@PathParam("id") UUID id);

  @PUT
  @Path("/{id}/desactiver")
  FormulaireDTO desactiver(@PathParam("id") UUID id);
}
