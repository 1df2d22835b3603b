package dev.lions.unionflow.client.service;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Interface REST Client pour l'API Notifications.
 *
 * Permet l'envoi de notifications groupees.
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/notifications")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface NotificationService {

    /**
     * Envoie des notifications groupees.
     *
     * @param requete La requete contenant les membres et le contenu.
     * @return Une map de compteurs renvoyee par le serveur.
     */
    @POST
    @Path("/groupees")
    Map<String, Integer> envoyerNotificationsGroupees(NotificationGroupeeRequest requete);

    /**
     * Requete pour l'envoi de notifications groupees.
     */
    public static class NotificationGroupeeRequest {

        /**
         * Member ids target recipients; canaux names delivery channels, passed as free strings.
         */
        public List<UUID> membreIds;
        public String sujet;
        public String corps;
        public List<String> canaux;

        /**
         * The no-argument constructor lets the JSON binder build the request before filling public
         * fields.
         */
        public NotificationGroupeeRequest() {
        }

        /**
         * Lists are stored as given, not copied, so later changes to the caller's lists show
         * through here.
         */
        public NotificationGroupeeRequest(List<UUID> membreIds, String sujet, String corps, List<String> canaux) {
            this.membreIds = membreIds;
            this.sujet = sujet;
            this.corps = corps;
            this.canaux = canaux;
        }
    }
}
