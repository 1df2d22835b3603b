// Partie du stand-in de l'API UnionFlow : /api/notifications/groupees (NotificationService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Path("/api/notifications")
@Produces(MediaType.APPLICATION_JSON)
public class NotificationResource {

  @Inject Donnees donnees;

  /** Une notification par membre connu et par canal ; notificationsCreees = nombre de membres atteints */
  @POST
  @Path("/groupees")
  public Map<String, Integer> envoyerNotificationsGroupees(Map<String, Object> requete) {
    int atteints = 0;
    for (Object id : (List<?>) requete.get("membreIds")) {
      if (donnees.filtrer("membres", m -> String.valueOf(id).equals(m.get("id"))).isEmpty()) {
        continue;
      }
      atteints++;
      List<?> canaux = (List<?>) requete.get("canaux");
      for (Object canal : canaux == null || canaux.isEmpty() ? List.of("IN_APP") : canaux) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("membreId", id);
        n.put("sujet", requete.get("sujet"));
        n.put("corps", requete.get("corps"));
        n.put("canal", canal);
        n.put("dateCreation", LocalDateTime.now().withNano(0).toString());
        donnees.ajouter("notifications", n);
      }
    }
    return Map.of("notificationsCreees", atteints);
  }
}
