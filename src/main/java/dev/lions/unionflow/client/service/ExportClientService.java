/*
 * Declares a MicroProfile REST client, keyed unionflow-api, that downloads generated files from
 * /api/export as raw byte arrays. No response media type is fixed on the interface, so each method
 * names its own: CSV for contribution exports and plain text for receipts and the monthly report.
 */
package dev.lions.unionflow.client.service;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Interface REST Client pour l'API Export.
 *
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/export")
@Consumes(MediaType.APPLICATION_JSON)
public interface ExportClientService {
    
    // Méthodes d'export
    
    @GET
    @Path("/cotisations/csv")
    @Produces("text/csv")
    byte[] exporterCotisationsCSV(
            @QueryParam("statut") String statut,
            @QueryParam("type") String type,
            @QueryParam("associationId") UUID associationId
    );
    
    
    /**
     * Shares its path with the filtered CSV export but uses POST, so the chosen contribution ids
     * can travel as a JSON body.
     */
    @POST
    @Path("/cotisations/csv")
    @Produces("text/csv")
    byte[] exporterCotisationsSelectionneesCSV(List<UUID> cotisationIds);
    
    
    @GET
    @Path("/cotisations/{cotisationId}/recu")
    @Produces("text/plain")
    byte[] genererRecu(@PathParam("cotisationId") UUID cotisationId);
    
    
    @POST
    @Path("/cotisations/recus")
    @Produces("text/plain")
    byte[] genererRecusGroupes(List<UUID> cotisationIds);
    
    
    /**
     * Year and month are primitive ints and are always sent. No range check happens here; any
     * check is left to the server.
     */
    @GET
    @Path("/rapport/mensuel")
    @Produces("text/plain")
    byte[] genererRapportMensuel(
            @QueryParam("annee") int annee,
            @QueryParam("mois") int mois,
            @QueryParam("associationId") UUID associationId
    );
}
