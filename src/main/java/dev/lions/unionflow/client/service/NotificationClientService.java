package dev.lions.unionflow.client.service;

import jakarta.ws.rs.Consumes;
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

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Interface REST Client pour l'API Notifications.
 *
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/notifications")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface NotificationClientService {

    /**
     * Envoie une notification groupée.
     */
    @POST
    @Path("/groupe")
    List<Map<String, Object>> envoyerNotificationGroupe(
            @QueryParam("type") String type,
            @QueryParam("titre") String titre,
            @QueryParam("message") String message,
            List<String> destinataires);

    /**
     * Récupère les notifications d'un utilisateur.
     */
    @GET
    @Path("/utilisateur/{utilisateurId}")
    List<Map<String, Object>> obtenirNotifications(
            @PathParam("utilisateurId") String utilisateurId,
            @QueryParam("includeArchivees") @DefaultValue("false") boolean includeArchivees,
            @QueryParam("limite") @DefaultValue("50") int limite);

    /**
     * Marque une notification comme lue.
     */
    @PUT
    @Path("/{notificationId}/lue")
    Map<String, Object> marquerCommeLue(
            @PathParam("notificationId") String notificationId,
            @QueryParam("utilisateurId") String utilisateurId);

    /**
     * Récupère les statistiques des notifications.
     */
    @GET
    @Path("/stats")
    Map<String, Long> obtenirStatistiques();

    /**
     * Envoie une notification de test.
     */
    @POST
    @Path("/test/{utilisateurId}")
    Map<String, Object> envoyerNotificationTest(
            @PathParam("utilisateurId") String utilisateurId,
            @QueryParam("type") @DefaultValue("SYSTEME") String type);
}
