package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.WaveBalanceDTO;
import dev.lions.unionflow.client.dto.WaveCheckoutSessionDTO;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Service Wave Money (délégué via unionflow-server) pour les paiements mobiles
 * africains.
 *
 * <p>
 * <b>Port :</b> 8085 (unionflow-server)
 * </p>
 * <p>
 * <b>Base URL :</b> {@code /api/wave}
 * </p>
 *
 * <p>
 * <b>Opérations disponibles :</b>
 * </p>
 * <ul>
 * <li>Créer une session de paiement Checkout</li>
 * <li>Vérifier le statut d'une session</li>
 * <li>Consulter le solde disponible</li>
 * <li>Tester la connexion Wave</li>
 * </ul>
 */
@RegisterRestClient(baseUri = "http://localhost:8085")
@Path("/api/wave")
@Produces("application/json")
@Consumes("application/json")
public interface WaveService {

  /**
   * Crée une session de paiement Checkout via l'API Wave.
   *
   * <p>
   * <b>Endpoint backend :</b>
   * {@code POST /api/wave/checkout/sessions}
   * </p>
   *
   * @param montant
   *          montant du paiement
   * @param devise
   *          devise
   * @param successUrl
   *          URL de redirection en cas de succès
   * @param errorUrl
   *          URL de redirection en cas d'erreur
   * @param reference
   *          référence interne
   * @param description
   *          description du paiement
   * @param organisationId
   *          ID de l'organisation
   * @param membreId
   *          ID du membre
   * @return session de paiement créée
   * @throws jakarta.ws.rs.WebApplicationException
   *           si l'appel API échoue
   */
  @POST
  @Path("/checkout/sessions")
  WaveCheckoutSessionDTO creerSessionPaiement(@QueryParam("montant") BigDecimal montant,
      @QueryParam("devise") String devise,
      @QueryParam("successUrl") String successUrl,
      @QueryParam("errorUrl") String errorUrl,
      @QueryParam("reference") String reference,
      @QueryParam("description") String description,
      @QueryParam("organisationId") UUID organisationId,
      @QueryParam("membreId") UUID membreId);

  /**
   * Vérifie le statut d'une session de paiement.
   *
   * @param sessionId
   *          ID de la session à vérifier
   * @return session avec son statut actualisé
   * @throws jakarta.ws.rs.WebApplicationException
   *           si l'appel API échoue
   */
  @GET
  @Path("/checkout/sessions/{sessionId}")
  WaveCheckoutSessionDTO verifierStatutSession(@PathParam("sessionId") String sessionId);

  /**
   * Consulte le solde disponible du compte Wave.
   *
   * @return solde du compte Wave
   * @throws jakarta.ws.rs.WebApplicationException
   *           si l'appel API échoue
   */
  @GET
  @Path("/balance")
  WaveBalanceDTO consulterSolde();

  /**
   * Teste la connexion à l'API Wave. Endpoint de diagnostic.
   *
   * @return résultat du test de connexion
   */
  @GET
  @Path("/test")
  Map<String, Object> testerConnexion();
}
