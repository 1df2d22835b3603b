package dev.lions.unionflow.client.service;

import dev.lions.unionflow.client.dto.AnalyticsDataDTO;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;

import java.util.List;
import java.util.Map;

import org.eclipse.microprofile.rest.client.inject.RegisterRestClient;

/**
 * Client REST pour les analytics et KPI.
 * Service distant consommant les endpoints d'analytics du backend.
 * 
 */
@RegisterRestClient(configKey = "unionflow-api")
@Path("/api/v1/analytics")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public interface AnalyticsService {
    
    // ==================== MÉTRIQUES ET KPI ====================
    
    /**
     * Calcule une métrique spécifique
     */
    @GET
    @Path("/metriques/{typeMetrique}")
    AnalyticsDataDTO calculerMetrique(@PathParam("typeMetrique") String typeMetrique,
                                      @QueryParam("periode") String periode,
                                      @QueryParam("organisationId") String organisationId);
    
    /**
     * Calcule les tendances d'un KPI
     */
    @GET
    @Path("/tendances/{typeMetrique}")
    Map<String, Object> calculerTendanceKPI(@PathParam("typeMetrique") String typeMetrique,
                                            @QueryParam("periode") String periode,
                                            @QueryParam("organisationId") String organisationId);
    
    /**
     * Obtient tous les KPI principaux du tableau de bord
     */
    @GET
    @Path("/kpis")
    Map<String, Object> obtenirTousLesKPI(@QueryParam("periode") String periode,
                                          @QueryParam("organisationId") String organisationId);
    
    /**
     * Obtient l'évolution de tous les KPI
     */
    @GET
    @Path("/evolutions")
    Map<String, Object> obtenirEvolutionsKPI(@QueryParam("periode") String periode,
                                              @QueryParam("organisationId") String organisationId);
    
    /**
     * Calcule la performance globale de l'organisation
     */
    @GET
    @Path("/performance-globale")
    Map<String, Object> calculerPerformanceGlobale(@QueryParam("periode") String periode,
                                                    @QueryParam("organisationId") String organisationId);
    
    // ==================== WIDGETS TABLEAU DE BORD ====================
    
    /**
     * Obtient les widgets pour un tableau de bord personnalisé
     */
    @GET
    @Path("/dashboard/widgets")
    List<Map<String, Object>> obtenirWidgetsTableauBord(@QueryParam("organisationId") String organisationId,
                                                         @QueryParam("utilisateurId") String utilisateurId);
}
