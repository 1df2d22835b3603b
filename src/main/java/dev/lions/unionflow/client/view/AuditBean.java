/*
 * Session-scoped JSF bean behind the audit-log screen. It fetches up to 1000 audit entries from
 * the backend into a local list and keeps a filtered copy that the page displays. Every filter
 * setter recomputes that copy in memory, while rechercher instead replaces it with results from a
 * backend search. Counters are read from the backend statistics map or computed over the local
 * list. Selected entries can be reported to administrators through the notification service, and
 * the current filtered list can be downloaded as a semicolon-separated CSV file.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.AuditLogDTO;
import dev.lions.unionflow.client.service.AuditService;
import dev.lions.unionflow.client.service.NotificationClientService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.ExternalContext;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean JSF pour la gestion de l'audit et de la sécurité Utilise directement les backends via REST
 * Client
 */
@Named("auditBean")
@SessionScoped
public class AuditBean implements Serializable {

  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(AuditBean.class.getName());

  /**
   * REST clients injected by CDI; every backend call goes through these two, and each caller
   * catches their failures and turns them into a page message.
   */
  @Inject @RestClient private AuditService auditService;
  @Inject @RestClient private NotificationClientService notificationService; // Pour signaler

  /**
   * Used both in the notification text and in the CSV date column, e.g. 2024-03-10T14:05:09
   * becomes 10/03/2024 14:05:09.
   */
  private static final DateTimeFormatter DATE_FORMATTER =
      DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

  // Filtres
  private Date dateDebut;
  /**
   * An empty string disables the matching filter; the filters start empty and isEmpty is called on
   * each of them, so they must not be null.
   */
  private Date dateFin;
  private String typeAction = "";
  private String severite = "";
  private String utilisateur = "";
  private String module = "";
  private String ipAddress = "";

  // Données
  private List<AuditLogDTO> tousLesLogs;
  /**
   * tousLesLogs holds what the backend returned, and logsFiltres is what the table shows and what
   * the export writes.
   */
  private List<AuditLogDTO> logsFiltres;
  private AuditLogDTO logSelectionne;
  private Map<String, Object> statistiques;

  // Export
  private String formatExport = "EXCEL";
  /**
   * Bound export options; the CSV export builds its output without reading either of them.
   */
  private boolean inclureFiltresExport = true;

  @PostConstruct
  public void init() {
    LOGGER.info("Initialisation de AuditBean");

    // Initialiser les dates par défaut (7 derniers jours)
    Calendar cal = Calendar.getInstance();
    // The dates must be set before chargerLogs, because it ends with appliquerFiltres, which reads
    // them; the default window is now minus seven days up to now.
    dateFin = cal.getTime();
    cal.add(Calendar.DAY_OF_MONTH, -7);
    dateDebut = cal.getTime();

    chargerLogs();
    chargerStatistiques();
  }

  /** Charge tous les logs depuis le backend */
  @SuppressWarnings("unchecked")
  public void chargerLogs() {
    try {
      LOGGER.info("Chargement des logs d'audit depuis le backend");
      // Only the first page is requested: page 0, 1000 entries, newest first by dateHeure, so
      // older entries never reach the local list.
      Map<String, Object> response = auditService.listerTous(0, 1000, "dateHeure", "desc");
      tousLesLogs = new ArrayList<>();

      // The response is a generic map whose "data" entry may hold DTOs or raw JSON maps; a map is
      // converted, and any other item type is skipped without notice.
      if (response.containsKey("data")) {
        List<Object> data = (List<Object>) response.get("data");
        if (data != null) {
          for (Object item : data) {
            if (item instanceof AuditLogDTO) {
              tousLesLogs.add((AuditLogDTO) item);
            } else if (item instanceof Map) {
              tousLesLogs.add(convertMapToDTO((Map<String, Object>) item));
            }
          }
        }
      }

      // The filtered view is rebuilt right after loading, so the table never shows entries from an
      // earlier load.
      appliquerFiltres();
      LOGGER.info("Logs chargés: " + tousLesLogs.size());

    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des logs: " + e.getMessage());
      LOGGER.log(Level.SEVERE, "Détails de l'erreur de chargement des logs d'audit", e);
      // On failure both lists are reset to empty, so the table and the counters agree.
      tousLesLogs = new ArrayList<>();
      logsFiltres = new ArrayList<>();
      ajouterMessage(
          FacesMessage.SEVERITY_ERROR, "Erreur", "Erreur lors du chargement des logs: " + e.getMessage());
    }
  }

  /** Charge les statistiques depuis le backend */
  public void chargerStatistiques() {
    try {
      LOGGER.info("Chargement des statistiques d'audit");
      statistiques = auditService.getStatistiques();
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du chargement des statistiques: " + e.getMessage());
      // Fallback statistics hold 0L values, so after a failure getTotalEvenements returns 0
      // instead of the local list size, because 0L is a Number.
      statistiques = new HashMap<>();
      statistiques.put("total", 0L);
      statistiques.put("success", 0L);
      statistiques.put("errors", 0L);
      statistiques.put("warnings", 0L);
    }
  }

  /** Convertit un Map en AuditLogDTO */
  private AuditLogDTO convertMapToDTO(Map<String, Object> map) {
    // Fields are copied one by one, and each non-null value is taken through toString. The first
    // failure, such as an id that is not a UUID or a date that LocalDateTime.parse rejects, ends
    // the copy and returns a partly filled DTO.
    AuditLogDTO dto = new AuditLogDTO();
    try {
      if (map.get("id") != null) {
        // The id may arrive already typed or as text, depending on how the response was
        // deserialized.
        if (map.get("id") instanceof java.util.UUID) {
          dto.setId((java.util.UUID) map.get("id"));
        } else {
          dto.setId(java.util.UUID.fromString(map.get("id").toString()));
        }
      }
      if (map.get("typeAction") != null) {
        dto.setTypeAction(map.get("typeAction").toString());
      }
      if (map.get("severite") != null) {
        dto.setSeverite(map.get("severite").toString());
      }
      if (map.get("utilisateur") != null) {
        dto.setUtilisateur(map.get("utilisateur").toString());
      }
      if (map.get("role") != null) {
        dto.setRole(map.get("role").toString());
      }
      if (map.get("module") != null) {
        dto.setModule(map.get("module").toString());
      }
      if (map.get("description") != null) {
        dto.setDescription(map.get("description").toString());
      }
      if (map.get("details") != null) {
        dto.setDetails(map.get("details").toString());
      }
      if (map.get("ipAddress") != null) {
        dto.setIpAddress(map.get("ipAddress").toString());
      }
      if (map.get("userAgent") != null) {
        dto.setUserAgent(map.get("userAgent").toString());
      }
      if (map.get("sessionId") != null) {
        dto.setSessionId(map.get("sessionId").toString());
      }
      if (map.get("donneesAvant") != null) {
        dto.setDonneesAvant(map.get("donneesAvant").toString());
      }
      if (map.get("donneesApres") != null) {
        dto.setDonneesApres(map.get("donneesApres").toString());
      }
      if (map.get("entiteId") != null) {
        dto.setEntiteId(map.get("entiteId").toString());
      }
      if (map.get("entiteType") != null) {
        dto.setEntiteType(map.get("entiteType").toString());
      }
      if (map.get("dateHeure") != null) {
        Object date = map.get("dateHeure");
        // Only a LocalDateTime or an ISO-8601 string is taken; any other type leaves dateHeure
        // null, and correspondAuxFiltres then drops the entry.
        if (date instanceof LocalDateTime) {
          dto.setDateHeure((LocalDateTime) date);
        } else if (date instanceof String) {
          dto.setDateHeure(LocalDateTime.parse(date.toString()));
        }
      }
    } catch (Exception e) {
      LOGGER.warning("Erreur lors de la conversion Map vers DTO: " + e.getMessage());
    }
    return dto;
  }

  /** Applique les filtres sur la liste complète */
  public void appliquerFiltres() {
    // Before any load, the view is an empty list rather than null, so the getters and exporter can
    // iterate it.
    if (tousLesLogs == null) {
      logsFiltres = new ArrayList<>();
      return;
    }

    logsFiltres =
        tousLesLogs.stream()
            .filter(this::correspondAuxFiltres)
            .collect(Collectors.toList());
  }

  /** Vérifie si un log correspond aux filtres */
  private boolean correspondAuxFiltres(AuditLogDTO log) {
    // Entries without a timestamp are always excluded, even when both dates are null.
    if (log.getDateHeure() == null) {
      return false;
    }

    // The Date filters are converted to local date-times in the server's default zone to compare
    // with dateHeure.
    LocalDateTime dateDebutLDT =
        dateDebut != null
            ? LocalDateTime.ofInstant(
                dateDebut.toInstant(), java.time.ZoneId.systemDefault())
            : null;
    // One day is added to the end bound, so an end of 10/03 14:00 keeps entries up to 11/03 14:00,
    // and both bounds are inclusive because only isBefore and isAfter reject.
    LocalDateTime dateFinLDT =
        dateFin != null
            ? LocalDateTime.ofInstant(dateFin.toInstant(), java.time.ZoneId.systemDefault())
                .plusDays(1)
            : null;

    if (dateDebutLDT != null && log.getDateHeure().isBefore(dateDebutLDT)) {
      return false;
    }
    if (dateFinLDT != null && log.getDateHeure().isAfter(dateFinLDT)) {
      return false;
    }
    // Type, severity and module must match exactly and case-sensitively; an entry with a null
    // value fails when that filter is set.
    if (!typeAction.isEmpty() && !typeAction.equals(log.getTypeAction())) {
      return false;
    }
    if (!severite.isEmpty() && !severite.equals(log.getSeverite())) {
      return false;
    }
    // User is a case-insensitive substring match, e.g. "dup" matches "Dupont"; an entry with no
    // user passes this filter.
    if (!utilisateur.isEmpty()
        && log.getUtilisateur() != null
        && !log.getUtilisateur().toLowerCase().contains(utilisateur.toLowerCase())) {
      return false;
    }
    if (!module.isEmpty() && !module.equals(log.getModule())) {
      return false;
    }
    // IP is a case-sensitive substring match, so "192.168" matches every address in that range; an
    // entry with no IP passes.
    if (!ipAddress.isEmpty()
        && log.getIpAddress() != null
        && !log.getIpAddress().contains(ipAddress)) {
      return false;
    }

    return true;
  }

  /** Recherche avec filtres (appel backend) */
  @SuppressWarnings("unchecked")
  public void rechercher() {
    try {
      LOGGER.info("Recherche de logs avec filtres");
      // Unlike the local filter, the end date is sent without the extra day, and the dates go out
      // as ISO local date-time strings.
      String dateDebutStr =
          dateDebut != null
              ? LocalDateTime.ofInstant(
                      dateDebut.toInstant(), java.time.ZoneId.systemDefault())
                  .toString()
              : null;
      String dateFinStr =
          dateFin != null
              ? LocalDateTime.ofInstant(dateFin.toInstant(), java.time.ZoneId.systemDefault())
                  .toString()
              : null;

      // Empty filters are sent as null; the query asks for page 0 with 1000 results.
      Map<String, Object> response =
          auditService.rechercher(
              dateDebutStr,
              dateFinStr,
              typeAction.isEmpty() ? null : typeAction,
              severite.isEmpty() ? null : severite,
              utilisateur.isEmpty() ? null : utilisateur,
              module.isEmpty() ? null : module,
              ipAddress.isEmpty() ? null : ipAddress,
              0,
              1000);

      // Only the displayed list is replaced and tousLesLogs stays as loaded, so the next filter
      // setter or appliquerFiltres call rebuilds the view locally and discards these search
      // results.
      logsFiltres = new ArrayList<>();
      if (response.containsKey("data")) {
        List<Object> data = (List<Object>) response.get("data");
        if (data != null) {
          for (Object item : data) {
            if (item instanceof AuditLogDTO) {
              logsFiltres.add((AuditLogDTO) item);
            } else if (item instanceof Map) {
              logsFiltres.add(convertMapToDTO((Map<String, Object>) item));
            }
          }
        }
      }

      ajouterMessage(
          FacesMessage.SEVERITY_INFO, "Recherche", logsFiltres.size() + " log(s) trouvé(s)");
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de la recherche: " + e.getMessage());
      ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Erreur lors de la recherche: " + e.getMessage());
    }
  }

  /** Réinitialise les filtres */
  public void reinitialiserFiltres() {
    // The filters go back to the same seven-day window and empty filters that init sets, and the
    // view is re-filtered locally without calling the backend.
    Calendar cal = Calendar.getInstance();
    dateFin = cal.getTime();
    cal.add(Calendar.DAY_OF_MONTH, -7);
    dateDebut = cal.getTime();
    typeAction = "";
    severite = "";
    utilisateur = "";
    module = "";
    ipAddress = "";
    appliquerFiltres();
  }

  /** Actualise les données */
  public void actualiser() {
    // Logs are reloaded before statistics; each call catches its own failure, so one can fail
    // while the other still refreshes.
    chargerLogs();
    chargerStatistiques();
  }

  /** Sélectionne un log pour voir les détails */
  public void selectionnerLog(AuditLogDTO log) {
    this.logSelectionne = log;
  }

  /** Voir les détails d'un log */
  public void voirDetails(AuditLogDTO log) {
    // Same effect as selectionnerLog and setEvenementSelectionne: all three write logSelectionne.
    selectionnerLog(log);
  }

  /** Signale un événement */
  public void signalerEvenement(AuditLogDTO log) {
    // A null log stops here, before any notification is sent.
    if (log == null) {
      ajouterMessage(FacesMessage.SEVERITY_WARN, "Attention", "Aucun log sélectionné");
      return;
    }

    try {
      LOGGER.info("Signalement de l'événement: " + log.getId());
      // A null type, user or IP shows as "null" in the text, through String.format; only the date
      // gets an "N/A" fallback.
      String message =
          String.format(
              "Événement signalé - Type: %s, Utilisateur: %s, Date: %s, IP: %s",
              log.getTypeAction(),
              log.getUtilisateur(),
              log.getDateHeure() != null ? log.getDateHeure().format(DATE_FORMATTER) : "N/A",
              log.getIpAddress());

      // The notification goes to the administrators' group (role ADMIN), named as the recipient.
      notificationService.envoyerNotificationGroupe(
          "SYSTEME", "Signalement d'un événement d'audit", message, List.of("ADMIN"));

      ajouterMessage(FacesMessage.SEVERITY_INFO, "Signalement", "L'événement a été signalé aux administrateurs");
    } catch (Exception e) {
      LOGGER.severe("Erreur lors du signalement: " + e.getMessage());
      ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Impossible de signaler l'événement: " + e.getMessage());
    }
  }

  /** Exporte les logs en CSV */
  public void exporter() {
    try {
      LOGGER.info("Export de " + (logsFiltres != null ? logsFiltres.size() : 0) + " logs d'audit");
      // The export takes whatever list is displayed, whether it came from the local filter or from
      // a backend search.
      List<AuditLogDTO> logsAExporter =
          logsFiltres;

      if (logsAExporter == null || logsAExporter.isEmpty()) {
        ajouterMessage(FacesMessage.SEVERITY_WARN, "Attention", "Aucun log à exporter");
        return;
      }

      StringBuilder csv = new StringBuilder();
      csv.append("Date/Heure;Type Action;Utilisateur;Module;IP;Sévérité;Détails\n");

      // Each entry becomes one row of seven columns in the header's order, and a null field
      // becomes an empty cell.
      for (AuditLogDTO log : logsAExporter) {
        csv.append(
            String.format(
                "%s;%s;%s;%s;%s;%s;%s\n",
                log.getDateHeure() != null ? log.getDateHeure().format(DATE_FORMATTER) : "",
                log.getTypeAction() != null ? log.getTypeAction() : "",
                log.getUtilisateur() != null ? log.getUtilisateur() : "",
                log.getModule() != null ? log.getModule() : "",
                log.getIpAddress() != null ? log.getIpAddress() : "",
                log.getSeverite() != null ? log.getSeverite() : "",
                log.getDetails() != null ? log.getDetails().replace(";", ",").replace("\n", " ") : ""));
      }

      // Encoded as UTF-8 to match the charset that telechargerFichier puts in the content type.
      byte[] csvData = csv.toString().getBytes(StandardCharsets.UTF_8);
      telechargerFichier(csvData, "audit-logs-export.csv", "text/csv");

      ajouterMessage(
          FacesMessage.SEVERITY_INFO, "Export", "Export de " + logsAExporter.size() + " log(s) terminé");
    } catch (Exception e) {
      LOGGER.severe("Erreur lors de l'export: " + e.getMessage());
      ajouterMessage(FacesMessage.SEVERITY_ERROR, "Erreur", "Impossible d'exporter les logs: " + e.getMessage());
    }
  }

  private void telechargerFichier(byte[] data, String nomFichier, String contentType) {
    try {
      FacesContext fc = FacesContext.getCurrentInstance();
      ExternalContext ec = fc.getExternalContext();
      // Anything already buffered is cleared, so the file is the whole body.
      ec.responseReset();
      ec.setResponseContentType(contentType + "; charset=UTF-8");
      // The length is the byte count of the encoded data, not the character count of the CSV.
      ec.setResponseContentLength(data.length);
      ec.setResponseHeader("Content-Disposition", "attachment; filename=\"" + nomFichier + "\"");

      OutputStream output = ec.getResponseOutputStream();
      output.write(data);
      output.flush();
      // Tells JSF the response is finished, so no page is rendered after the file.
      fc.responseComplete();
    } catch (Exception e) {
      LOGGER.severe("Erreur téléchargement fichier: " + e.getMessage());
      // Wrapped so exporter's catch shows the error message instead of reporting success.
      throw new RuntimeException("Erreur lors du téléchargement", e);
    }
  }

  // Méthodes utilitaires pour les statistiques
  public int getTotalEvenements() {
    // The backend's "total" is used when it is a Number; otherwise the count falls back to the
    // local list, capped at 1000 by the load.
    if (statistiques != null && statistiques.containsKey("total")) {
      Object total = statistiques.get("total");
      if (total instanceof Number) {
        return ((Number) total).intValue();
      }
    }
    return tousLesLogs != null ? tousLesLogs.size() : 0;
  }

  public long getConnexionsReussies() {
    if (tousLesLogs == null) {
      return 0;
    }
    // Counts successful CONNEXION entries since midnight today on the server clock; an entry
    // stamped exactly at midnight is excluded, because the comparison is isAfter.
    LocalDateTime aujourdhui = LocalDateTime.now().toLocalDate().atStartOfDay();
    return tousLesLogs.stream()
        .filter(
            log ->
                "CONNEXION".equals(log.getTypeAction())
                    && "SUCCESS".equals(log.getSeverite())
                    && log.getDateHeure() != null
                    && log.getDateHeure().isAfter(aujourdhui))
        .count();
  }

  public long getTentativesEchouees() {
    if (tousLesLogs == null) {
      return 0;
    }
    // A rolling seven days from now; any severity other than SUCCESS counts as a failure,
    // including null.
    LocalDateTime semainePassee = LocalDateTime.now().minusWeeks(1);
    return tousLesLogs.stream()
        .filter(
            log ->
                "CONNEXION".equals(log.getTypeAction())
                    && !"SUCCESS".equals(log.getSeverite())
                    && log.getDateHeure() != null
                    && log.getDateHeure().isAfter(semainePassee))
        .count();
  }

  public long getAlertesSecurite() {
    if (tousLesLogs == null) {
      return 0;
    }
    // Counts CRITICAL and ERROR entries over the whole local list, with no date window.
    return tousLesLogs.stream()
        .filter(
            log ->
                "CRITICAL".equals(log.getSeverite()) || "ERROR".equals(log.getSeverite()))
        .count();
  }

  private void ajouterMessage(FacesMessage.Severity severity, String summary, String detail) {
    // A null client id makes it a global message, shown wherever the page renders global messages.
    FacesContext.getCurrentInstance()
        .addMessage(null, new FacesMessage(severity, summary, detail));
  }

  // Getters et Setters
  public Date getDateDebut() {
    return dateDebut;
  }

  /**
   * Every filter setter re-filters at once, so each bound field changed in one form submit
   * triggers a full pass over tousLesLogs.
   */
  public void setDateDebut(Date dateDebut) {
    this.dateDebut = dateDebut;
    appliquerFiltres();
  }

  public Date getDateFin() {
    return dateFin;
  }

  public void setDateFin(Date dateFin) {
    this.dateFin = dateFin;
    appliquerFiltres();
  }

  public String getTypeAction() {
    return typeAction;
  }

  public void setTypeAction(String typeAction) {
    this.typeAction = typeAction;
    appliquerFiltres();
  }

  public String getSeverite() {
    return severite;
  }

  public void setSeverite(String severite) {
    this.severite = severite;
    appliquerFiltres();
  }

  public String getUtilisateur() {
    return utilisateur;
  }

  public void setUtilisateur(String utilisateur) {
    this.utilisateur = utilisateur;
    appliquerFiltres();
  }

  public String getModule() {
    return module;
  }

  public void setModule(String module) {
    this.module = module;
    appliquerFiltres();
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
    appliquerFiltres();
  }

  public List<AuditLogDTO> getEvenementsFiltres() {
    // An empty list is returned instead of null so the table can always iterate.
    return logsFiltres != null ? logsFiltres : new ArrayList<>();
  }

  public AuditLogDTO getEvenementSelectionne() {
    return logSelectionne;
  }

  public void setEvenementSelectionne(AuditLogDTO log) {
    this.logSelectionne = log;
  }

  public String getFormatExport() {
    return formatExport;
  }

  public void setFormatExport(String formatExport) {
    this.formatExport = formatExport;
  }

  public boolean isInclureFiltresExport() {
    return inclureFiltresExport;
  }

  public void setInclureFiltresExport(boolean inclureFiltresExport) {
    this.inclureFiltresExport = inclureFiltresExport;
  }
}
