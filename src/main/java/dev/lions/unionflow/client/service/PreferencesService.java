package dev.lions.unionflow.client.service;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Interface REST Client pour l'API Préférences.
 *
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/preferences")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface PreferencesService {

    /**
     * Récupère les préférences d'un utilisateur.
     */
    @GET
    @Path("/{utilisateurId}")
    Map<String, Boolean> obtenirPreferences(@PathParam("utilisateurId") UUID utilisateurId);

    /**
     * Met à jour les préférences d'un utilisateur.
     */
    @PUT
    @Path("/{utilisateurId}")
    void mettreAJourPreferences(
        @PathParam("utilisateurId") UUID utilisateurId,
        Map<String, Boolean> preferences);

    /**
     * Réinitialise les préférences d'un utilisateur.
     */
    @POST
    @Path("/{utilisateurId}/reinitialiser")
    void reinitialiserPreferences(@PathParam("utilisateurId") UUID utilisateurId);

    /**
     * Exporte les préférences d'un utilisateur.
     */
    @GET
    @Path("/{utilisateurId}/export")
    Map<String, Object> exporterPreferences(@PathParam("utilisateurId") UUID utilisateurId);
}
