// Partie du stand-in de l'API UnionFlow : /api/membres (MembreService du client).
package dev.lions.unionflow.stub;

import jakarta.inject.Inject;
import jakarta.ws.rs.BadRequestException;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.HeaderParam;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jboss.resteasy.reactive.RestForm;
import org.jboss.resteasy.reactive.multipart.FileUpload;

@Path("/api/membres")
@Produces(MediaType.APPLICATION_JSON)
public class MembreResource {

  static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
  /** Colonnes du modèle d'import (les trois premières sont obligatoires) */
  static final List<String> COLONNES_IMPORT =
      List.of("nom", "prenom", "email", "telephone", "profession", "ville", "dateNaissance");
  /** Catégories de colonnes de l'export : en-tête et champ */
  static final Map<String, String[][]> CATEGORIES = Map.of(
      "PERSO", new String[][] {{"Numéro", "numeroMembre"}, {"Nom", "nom"}, {"Prénom", "prenom"},
          {"Date de naissance", "dateNaissance"}, {"Profession", "profession"}},
      "CONTACT", new String[][] {{"Email", "email"}, {"Téléphone", "telephone"}, {"Ville", "ville"}},
      "ADHESION", new String[][] {{"Date d'adhésion", "dateInscription"}, {"Statut", "statut"}},
      "ORGANISATION", new String[][] {{"Organisation", "organisation"}});

  @Inject Donnees donnees;

  @GET
  public List<Map<String, Object>> listerTous() {
    return donnees.liste("membres");
  }

  @GET
  @Path("/{id}")
  public Map<String, Object> obtenirParId(@PathParam("id") String id) {
    return donnees.trouver("membres", id);
  }

  @GET
  @Path("/actifs")
  public List<Map<String, Object>> listerActifs() {
    return donnees.filtrer("membres", m -> "ACTIF".equals(m.get("statut")));
  }

  @GET
  @Path("/association/{associationId}")
  public List<Map<String, Object>> listerParAssociation(@PathParam("associationId") String associationId) {
    return donnees.filtrer("membres", m -> associationId.equals(m.get("associationId")));
  }

  /** nom : cherché dans le prénom et le nom (recherche libre de la liste des membres) */
  @GET
  @Path("/search")
  public List<Map<String, Object>> rechercher(@QueryParam("nom") String nom, @QueryParam("prenom") String prenom,
      @QueryParam("email") String email, @QueryParam("telephone") String telephone,
      @QueryParam("statut") String statut, @QueryParam("associationId") String associationId,
      @QueryParam("page") @DefaultValue("0") int page, @QueryParam("size") @DefaultValue("20") int size) {
    return Donnees.page(donnees.filtrer("membres", m ->
        Donnees.contient(m.get("prenom") + " " + m.get("nom"), nom) && Donnees.contient(m.get("prenom"), prenom)
            && Donnees.contient(m.get("email"), email) && Donnees.contient(m.get("telephone"), telephone)
            && egal(m.get("statut"), statut) && egal(m.get("associationId"), associationId)), page, size);
  }

  public Map<String, Object> creer(Map<String, Object> membre) {
    Map<String, Object> m = new LinkedHashMap<>(membre);
    m.putIfAbsent("statut", "ACTIF");
    m.put("numeroMembre", nouveauNumero());
    m.put("dateInscription", LocalDateTime.now().withNano(0).toString());
    return donnees.ajouter("membres", m);
  }

  @PUT
  @Path("/{id}")
  public Map<String, Object> modifier(@PathParam("id") String id, Map<String, Object> membre) {
    membre.remove("nomComplet");
    return donnees.modifier("membres", id, membre);
  }

  @PUT
  @Path("/{id}/activer")
  public Map<String, Object> activer(@PathParam("id") String id) {
    return donnees.modifier("membres", id, Map.of("statut", "ACTIF"));
  }

  @PUT
  @Path("/{id}/desactiver")
  public Map<String, Object> desactiver(@PathParam("id") String id) {
    return donnees.modifier("membres", id, Map.of("statut", "INACTIF"));
  }

  @PUT
  @Path("/{id}/suspendre")
  public Map<String, Object> suspendre(@PathParam("id") String id) {
    return donnees.modifier("membres", id, Map.of("statut", "SUSPENDU"));
  }

  @GET
  @Path("/statistiques")
  public Map<String, Object> obtenirStatistiques() {
    List<Map<String, Object>> membres = donnees.liste("membres");
    long total = membres.size();
    long actifs = Donnees.compter(membres, "statut", "ACTIF");
    LocalDate limite = LocalDate.now().minusDays(30);
    long nouveaux = membres.stream().filter(m -> adhesion(m) != null && !adhesion(m).isBefore(limite)).count();
    Map<String, Object> s = new LinkedHashMap<>();
    s.put("totalMembres", total);
    s.put("membresActifs", actifs);
    s.put("membresInactifs", Donnees.compter(membres, "statut", "INACTIF"));
    s.put("membresSuspendus", Donnees.compter(membres, "statut", "SUSPENDU"));
    s.put("membresRadies", Donnees.compter(membres, "statut", "RADIE"));
    s.put("nouveauxMembres30Jours", nouveaux);
    s.put("tauxActivite", total == 0 ? 0.0 : 100.0 * actifs / total);
    s.put("tauxCroissance", total == 0 ? 0.0 : 100.0 * nouveaux / total);
    return s;
  }

  @GET
  @Path("/autocomplete/villes")
  public List<String> obtenirVilles(@QueryParam("query") String query) {
    return valeurs("ville", query);
  }

  @GET
  @Path("/autocomplete/professions")
  public List<String> obtenirProfessions(@QueryParam("query") String query) {
    return valeurs("profession", query);
  }

  @GET
  @Path("/export/count")
  public long compterMembresPourExport(@QueryParam("associationId") String associationId,
      @QueryParam("statut") String statut, @QueryParam("type") String type,
      @QueryParam("dateAdhesionDebut") String debut, @QueryParam("dateAdhesionFin") String fin) {
    return donnees.filtrer("membres", filtreExport(associationId, statut, type, debut, fin)).size();
  }

  @GET
  @Path("/export")
  @Produces({XLSX, "text/csv", MediaType.APPLICATION_JSON})
  public Response exporter(@QueryParam("format") @DefaultValue("EXCEL") String format,
      @QueryParam("associationId") String associationId, @QueryParam("statut") String statut,
      @QueryParam("type") String type, @QueryParam("dateAdhesionDebut") String debut,
      @QueryParam("dateAdhesionFin") String fin, @QueryParam("colonnes") List<String> colonnes,
      @QueryParam("inclureHeaders") @DefaultValue("true") boolean entetes,
      @QueryParam("formaterDates") @DefaultValue("true") boolean formaterDates,
      @QueryParam("inclureStatistiques") @DefaultValue("false") boolean statistiques,
      @HeaderParam("motDePasse") String motDePasse) throws Exception {
    return fichier(donnees.filtrer("membres", filtreExport(associationId, statut, type, debut, fin)),
        format, colonnes, entetes, formaterDates, statistiques, motDePasse);
  }

  @POST
  @Path("/export/selection")
  @Produces({XLSX, "text/csv", MediaType.APPLICATION_JSON})
  public Response exporterSelection(List<String> membreIds,
      @QueryParam("format") @DefaultValue("EXCEL") String format) throws Exception {
    return fichier(donnees.filtrer("membres", m -> membreIds.contains(String.valueOf(m.get("id")))),
        format, List.of(), true, true, false, null);
  }

  @GET
  @Path("/import/modele")
  @Produces(XLSX)
  public byte[] telechargerModeleImport() throws IOException {
    try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
      Row entete = wb.createSheet("Membres").createRow(0);
      for (int i = 0; i < COLONNES_IMPORT.size(); i++) {
        entete.createCell(i).setCellValue(COLONNES_IMPORT.get(i));
      }
      wb.write(out);
      return out.toByteArray();
    }
  }

  /**
   * Lit les lignes (CSV ou xlsx, colonnes du modèle, première ligne = en-tête), crée les membres ou met
   * à jour ceux de même email si demandé. Sans ignorerErreurs, la première erreur arrête l'import et rien
   * n'est enregistré.
   */
  @POST
  @Path("/import")
  public Map<String, Object> importerDonnees(@RestForm("file") FileUpload file, @RestForm String fileName,
      @RestForm String organisationId, @RestForm String typeMembreDefaut,
      @RestForm boolean mettreAJourExistants, @RestForm boolean ignorerErreurs) throws IOException {
    if (file == null) {
      throw new BadRequestException("Fichier manquant");
    }
    byte[] contenu = Files.readAllBytes(file.uploadedFile());
    List<List<String>> lignes = fileName != null && fileName.toLowerCase().endsWith(".csv")
        ? lireCsv(contenu) : lireXlsx(contenu);
    List<String> entete = lignes.isEmpty() ? List.of() : lignes.get(0);
    List<String> erreurs = new ArrayList<>();
    List<Map<String, Object>> valides = new ArrayList<>();
    List<Object> ids = new ArrayList<>();
    for (int n = 1; n < lignes.size(); n++) {
      Map<String, Object> m = new LinkedHashMap<>();
      for (int c = 0; c < entete.size() && c < lignes.get(n).size(); c++) {
        if (COLONNES_IMPORT.contains(entete.get(c)) && !lignes.get(n).get(c).isBlank()) {
          m.put(entete.get(c), lignes.get(n).get(c).trim());
        }
      }
      if (m.isEmpty()) {
        continue;
      }
      String manquant = COLONNES_IMPORT.subList(0, 3).stream().filter(c -> !m.containsKey(c))
          .collect(Collectors.joining(", "));
      Object existant = donnees.liste("membres").stream()
          .filter(x -> String.valueOf(m.get("email")).equalsIgnoreCase(String.valueOf(x.get("email"))))
          .map(x -> x.get("id")).findFirst().orElse("");
      String erreur = !manquant.isEmpty() ? "valeur obligatoire manquante : " + manquant
          : !"".equals(existant) && !mettreAJourExistants ? "le membre " + m.get("email") + " existe déjà" : null;
      if (erreur != null) {
        erreurs.add("Ligne " + (n + 1) + " : " + erreur);
        if (!ignorerErreurs) {
          break;
        }
        continue;
      }
      if (organisationId != null && !organisationId.isBlank()) {
        m.put("associationId", organisationId);
      }
      m.put("typeMembre", typeMembreDefaut);
      valides.add(m);
      ids.add(existant);
    }
    List<Map<String, Object>> importes = new ArrayList<>();
    if (erreurs.isEmpty() || ignorerErreurs) {
      for (int i = 0; i < valides.size(); i++) {
        importes.add("".equals(ids.get(i)) ? creer(valides.get(i)) : donnees.modifier("membres", ids.get(i), valides.get(i)));
      }
    }
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("totalLignes", importes.size() + erreurs.size());
    r.put("lignesTraitees", importes.size());
    r.put("lignesErreur", erreurs.size());
    r.put("erreurs", erreurs);
    r.put("membresImportes", importes);
    return r;
  }

  // ---- aides ----

  private static boolean egal(Object valeur, String attendu) {
    return attendu == null || attendu.isBlank() || attendu.equals(String.valueOf(valeur));
  }

  private static LocalDate adhesion(Map<String, Object> m) {
    Object d = m.get("dateInscription");
    return d == null ? null : LocalDate.parse(d.toString().substring(0, 10));
  }

  private String nouveauNumero() {
    String prefixe = "M" + LocalDate.now().getYear();
    int max = donnees.liste("membres").stream().map(m -> String.valueOf(m.get("numeroMembre")))
        .filter(n -> n.startsWith(prefixe)).mapToInt(n -> Integer.parseInt(n.substring(5))).max().orElse(0);
    return prefixe + String.format("%03d", max + 1);
  }

  private List<String> valeurs(String champ, String query) {
    return donnees.liste("membres").stream().map(m -> (String) m.get(champ)).filter(Objects::nonNull)
        .filter(v -> Donnees.contient(v, query)).distinct().sorted().collect(Collectors.toList());
  }

  /** type : type de l'organisation du membre */
  private Predicate<Map<String, Object>> filtreExport(String associationId, String statut, String type,
      String debut, String fin) {
    return m -> egal(m.get("associationId"), associationId) && egal(m.get("statut"), statut)
        && (type == null || type.isBlank() || type.equals(organisation(m).get("typeAssociation")))
        && (debut == null || (adhesion(m) != null && !adhesion(m).isBefore(LocalDate.parse(debut))))
        && (fin == null || (adhesion(m) != null && !adhesion(m).isAfter(LocalDate.parse(fin))));
  }

  private Map<String, Object> organisation(Map<String, Object> m) {
    return donnees.liste("organisations").stream().filter(o -> Objects.equals(o.get("id"), m.get("associationId")))
        .findFirst().orElse(Map.of());
  }

  /** Fichier d'export : CSV (séparateur ;) ou xlsx, chiffré avec le mot de passe s'il est donné */
  private Response fichier(List<Map<String, Object>> membres, String format, List<String> colonnes,
      boolean entetes, boolean formaterDates, boolean statistiques, String motDePasse) throws Exception {
    List<String[]> cols = new ArrayList<>();
    for (String cat : List.of("PERSO", "CONTACT", "ADHESION", "ORGANISATION")) {
      if (colonnes == null || colonnes.isEmpty() || colonnes.contains(cat)) {
        cols.addAll(Arrays.asList(CATEGORIES.get(cat)));
      }
    }
    List<List<String>> lignes = new ArrayList<>();
    if (entetes) {
      lignes.add(cols.stream().map(c -> c[0]).collect(Collectors.toList()));
    }
    for (Map<String, Object> m : membres) {
      lignes.add(cols.stream().map(c -> valeur(m, c[1], formaterDates)).collect(Collectors.toList()));
    }
    if ("CSV".equals(format)) {
      String csv = lignes.stream().map(l -> l.stream().map(v -> v.contains(";") ? "\"" + v + "\"" : v)
          .collect(Collectors.joining(";"))).collect(Collectors.joining("\n", "", "\n"));
      return Response.ok(csv.getBytes(StandardCharsets.UTF_8), "text/csv").build();
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (XSSFWorkbook wb = new XSSFWorkbook()) {
      remplir(wb.createSheet("Membres"), lignes);
      if (statistiques) {
        List<List<String>> stats = new ArrayList<>();
        stats.add(List.of("Total", String.valueOf(membres.size())));
        for (String s : List.of("ACTIF", "INACTIF", "SUSPENDU")) {
          stats.add(List.of(s, String.valueOf(Donnees.compter(membres, "statut", s))));
        }
        remplir(wb.createSheet("Statistiques"), stats);
      }
      wb.write(out);
    }
    byte[] octets = out.toByteArray();
    if (motDePasse != null && !motDePasse.isEmpty()) {
      try (POIFSFileSystem fs = new POIFSFileSystem(); ByteArrayOutputStream chiffre = new ByteArrayOutputStream()) {
        Encryptor enc = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
        enc.confirmPassword(motDePasse);
        try (OutputStream os = enc.getDataStream(fs)) {
          os.write(octets);
        }
        fs.writeFilesystem(chiffre);
        octets = chiffre.toByteArray();
      }
    }
    return Response.ok(octets, XLSX).build();
  }

  private String valeur(Map<String, Object> m, String champ, boolean formaterDates) {
    Object v = "organisation".equals(champ) ? organisation(m).get("nom") : m.get(champ);
    if (v == null) {
      return "";
    }
    if (formaterDates && champ.startsWith("date")) {
      return LocalDate.parse(v.toString().substring(0, 10)).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }
    return v.toString();
  }

  private static void remplir(Sheet feuille, List<List<String>> lignes) {
    for (int i = 0; i < lignes.size(); i++) {
      Row row = feuille.createRow(i);
      for (int j = 0; j < lignes.get(i).size(); j++) {
        row.createCell(j).setCellValue(lignes.get(i).get(j));
      }
    }
  }

  private static List<List<String>> lireCsv(byte[] contenu) {
    List<List<String>> lignes = new ArrayList<>();
    for (String l : new String(contenu, StandardCharsets.UTF_8).replace("\uFEFF", "").split("\r?\n")) {
      lignes.add(Arrays.stream(l.split(l.contains(";") ? ";" : ",", -1))
          .map(v -> v.replace("\"", "").trim()).collect(Collectors.toList()));
    }
    return lignes;
  }

  private static List<List<String>> lireXlsx(byte[] contenu) throws IOException {
    List<List<String>> lignes = new ArrayList<>();
    DataFormatter format = new DataFormatter();
    try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(contenu))) {
      for (Row row : wb.getSheetAt(0)) {
        List<String> valeurs = new ArrayList<>();
        for (int c = 0; c < row.getLastCellNum(); c++) {
          Cell cell = row.getCell(c);
          valeurs.add(cell == null ? "" : cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell)
              ? cell.getLocalDateTimeCellValue().toLocalDate().toString() : format.formatCellValue(cell));
        }
        lignes.add(valeurs);
      }
    }
    return lignes;
  }
}
