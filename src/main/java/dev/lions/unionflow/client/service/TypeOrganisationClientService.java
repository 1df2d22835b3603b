/*
 * Declares a MicroProfile REST client for organisation types under /api/types-organisations,
 * configured by the unionflow-api key. It uses English method names over JSON calls.
 */
package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.TypeOrganisationClientDTO;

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
 * Interface REST Client pour l'API Types d'Organisations.
 *
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/types-organisations")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface TypeOrganisationClientService {

    /**
     * The annotation defaults onlyActifs to true; pass false to send the call without that filter.
     */
    @GET
    List<TypeOrganisationClientDTO> list(@QueryParam("onlyActifs") @DefaultValue("true") boolean onlyActifs);

    @POST
    TypeOrganisationClientDTO create(TypeOrganisationClientDTO typeOrganisation);

    @PUT
    @Path("/{id}")
    TypeOrganisationClientDTO update(@PathParam("id") UUID id, TypeOrganisationClientDTO typeOrganisation);

    /**
     * Although named disable, this issues an HTTP DELETE on the type id, with no body and no
     * result.
     */
    @DELETE
    @Path("/{id}")
    void disable(@PathParam("id") UUID id);
}
