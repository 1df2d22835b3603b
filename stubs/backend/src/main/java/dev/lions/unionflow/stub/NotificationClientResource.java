// Partie du stand-in de l'API UnionFlow : POST /api/notifications/groupe (NotificationClientService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.QueryParam;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Path("/api/notifications")
public class NotificationClientResource {

  @Inject Donnees donnees;

  /** Enregistre une notification par destinataire et les retourne */
  @POST
  @Path("/groupe")
  public List<Map<String, Object>> envoyerNotificationGroupe(@QueryParam("type") String type,
      @QueryParam("titre") String titre, @QueryParam("message") String message, List<String> destinataires) {
    return destinataires.stream().map(d -> {
      Map<String, Object> n = new LinkedHashMap<>();
      n.put("type", type);
      n.put("titre", titre);
      n.put("message", message);
      n.put("destinataireId", d);
      n.put("dateEnvoi", LocalDateTime.now().withNano(0).toString());
      return donnees.ajouter("notifications", n);
    }).toList();
  }
}
