/*
 * Holds an in-memory user guide for one HTTP session. The constructor builds a fixed, ordered list
 * of 25 sections in six categories, each with a read flag, and tracks the section being read.
 * Navigation works by id: naviguerVers looks a section up, and previous/next find the current id's
 * position in the list and step one place. Marking a section read sets its flag, which feeds the
 * read count and the progress percentage. Search and the per-category getters filter the same
 * list. All state lives in the session, so reading progress does not outlast it.
 */
package dev.lions.unionflow.client.view;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Bean de gestion pour le guide utilisateur UnionFlow
 *
 */
@Named("guideBean")
@SessionScoped
public class GuideBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Master list built once per bean. Its order sets previous/next navigation and the order of
     * search results, and the read flags live on its entries.
     */
    private List<SectionGuide> toutesSections;
    /**
     * Starts as a placeholder whose id "default" is in no list entry; naviguerVers falls back to a
     * similar placeholder for unknown ids.
     */
    private SectionGuide sectionCourante;
    /**
     * The id that previous/next look up in the list. "default" matches no entry, so its index is
     * -1.
     */
    private String sectionActiveId = "default";
    private int sectionActive = 0;
    /**
     * Empty at start, so search returns nothing until a term is set.
     */
    private String termeRecherche = "";

    /**
     * The sections are built in the constructor; the bean has no injected fields, so nothing else
     * is needed first.
     */
    public GuideBean() {
        initialiserSections();
        sectionCourante = new SectionGuide("default", "Accueil", "", "", 0, false);
    }

    /**
     * The order of the adds is the navigation order: 25 sections, from premiers-pas-connexion at
     * index 0 to admin-audit at index 24, all unread. Id lookups take the first match, so a
     * duplicated id would hide the later entry.
     */
    private void initialiserSections() {
        toutesSections = new ArrayList<>();
        
        // PREMIERS PAS (4 sections)
        toutesSections.add(new SectionGuide("premiers-pas-connexion", "Se connecter", "Premiers Pas", "Apprendre à se connecter à UnionFlow", 5, false));
        toutesSections.add(new SectionGuide("premiers-pas-interface", "Découvrir l'interface", "Premiers Pas", "Navigation et organisation de l'interface", 8, false));
        toutesSections.add(new SectionGuide("premiers-pas-profil", "Configurer son profil", "Premiers Pas", "Personnaliser ses informations personnelles", 10, false));
        toutesSections.add(new SectionGuide("premiers-pas-navigation", "Navigation dans le système", "Premiers Pas", "Utiliser les menus et raccourcis", 6, false));
        
        // GESTION DES MEMBRES (5 sections)
        toutesSections.add(new SectionGuide("membres-inscription", "Inscrire un membre", "Gestion Membres", "Processus d'inscription d'un nouveau membre", 12, false));
        toutesSections.add(new SectionGuide("membres-modification", "Modifier un profil", "Gestion Membres", "Mettre à jour les informations d'un membre", 8, false));
        toutesSections.add(new SectionGuide("membres-recherche", "Rechercher des membres", "Gestion Membres", "Utiliser les filtres de recherche avancée", 6, false));
        toutesSections.add(new SectionGuide("membres-export", "Exporter la liste", "Gestion Membres", "Générer des exports Excel et PDF", 10, false));
        toutesSections.add(new SectionGuide("membres-historique", "Consulter l'historique", "Gestion Membres", "Suivre les modifications et activités", 7, false));
        
        // GESTION FINANCIÈRE (4 sections)
        toutesSections.add(new SectionGuide("finances-cotisations", "Gérer les cotisations", "Finances", "Configuration et suivi des cotisations", 15, false));
        toutesSections.add(new SectionGuide("finances-paiements", "Enregistrer les paiements", "Finances", "Saisie manuelle et automatique", 12, false));
        toutesSections.add(new SectionGuide("finances-relances", "Relances automatiques", "Finances", "Configuration des rappels de paiement", 10, false));
        toutesSections.add(new SectionGuide("finances-rapports", "Rapports financiers", "Finances", "Générer des bilans et statistiques", 18, false));
        
        // GESTION DES ÉVÉNEMENTS (4 sections)
        toutesSections.add(new SectionGuide("events-creation", "Créer un événement", "Événements", "Planifier et organiser des événements", 15, false));
        toutesSections.add(new SectionGuide("events-inscriptions", "Gérer les inscriptions", "Événements", "Suivre les participations", 10, false));
        toutesSections.add(new SectionGuide("events-communication", "Communication événement", "Événements", "Envoyer invitations et rappels", 12, false));
        toutesSections.add(new SectionGuide("events-bilan", "Bilan post-événement", "Événements", "Analyser la participation et satisfaction", 8, false));
        
        // RAPPORTS ET ANALYSES (3 sections)
        toutesSections.add(new SectionGuide("rapports-creation", "Créer des rapports", "Rapports", "Utiliser le générateur de rapports", 20, false));
        toutesSections.add(new SectionGuide("rapports-tableaux", "Tableaux de bord", "Rapports", "Configurer ses indicateurs personnalisés", 15, false));
        toutesSections.add(new SectionGuide("rapports-export", "Export et partage", "Rapports", "Distribuer les rapports aux parties prenantes", 10, false));
        
        // ADMINISTRATION (5 sections)
        toutesSections.add(new SectionGuide("admin-utilisateurs", "Gestion des utilisateurs", "Administration", "Créer et gérer les comptes utilisateurs", 18, false));
        toutesSections.add(new SectionGuide("admin-permissions", "Rôles et permissions", "Administration", "Configuration des droits d'accès", 22, false));
        toutesSections.add(new SectionGuide("admin-parametres", "Paramètres système", "Administration", "Configuration générale de l'application", 25, false));
        toutesSections.add(new SectionGuide("admin-sauvegarde", "Sauvegarde et sécurité", "Administration", "Protéger et sauvegarder les données", 15, false));
        toutesSections.add(new SectionGuide("admin-audit", "Journal d'audit", "Administration", "Surveiller l'activité et la sécurité", 12, false));

    }

    /**
     * Each call builds a new list by exact, case-sensitive comparison with the category literal
     * used in initialiserSections, keeping list order. A literal that differs in any character
     * gives an empty list.
     */
    public List<SectionGuide> getSectionsPremiersPas() {
        return toutesSections.stream()
                .filter(s -> "Premiers Pas".equals(s.getCategorie()))
                .collect(Collectors.toList());
    }

    public List<SectionGuide> getSectionsMembres() {
        return toutesSections.stream()
                .filter(s -> "Gestion Membres".equals(s.getCategorie()))
                .collect(Collectors.toList());
    }

    public List<SectionGuide> getSectionsFinances() {
        return toutesSections.stream()
                .filter(s -> "Finances".equals(s.getCategorie()))
                .collect(Collectors.toList());
    }

    /**
     * The literal includes the accented É and must match the constructor's category string
     * exactly.
     */
    public List<SectionGuide> getSectionsEvenements() {
        return toutesSections.stream()
                .filter(s -> "Événements".equals(s.getCategorie()))
                .collect(Collectors.toList());
    }

    public List<SectionGuide> getSectionsRapports() {
        return toutesSections.stream()
                .filter(s -> "Rapports".equals(s.getCategorie()))
                .collect(Collectors.toList());
    }

    public List<SectionGuide> getSectionsAdmin() {
        return toutesSections.stream()
                .filter(s -> "Administration".equals(s.getCategorie()))
                .collect(Collectors.toList());
    }

    /**
     * Counts every section, read or unread: 25 with the list the constructor builds.
     */
    public int getTotalSections() {
        return toutesSections.size();
    }

    /**
     * Counts entries whose flag is set; only marquerCommeLu sets a flag here, and it always sets
     * it to true.
     */
    public int getSectionsLues() {
        return (int) toutesSections.stream()
                .filter(SectionGuide::isLu)
                .count();
    }

    /**
     * Integer percentage, truncated toward zero, e.g. 3 read of 25 gives 300 / 25 = 12. The zero
     * check avoids dividing by zero on an empty list.
     */
    public int getPourcentageProgression() {
        if (getTotalSections() == 0) return 0;
        return (getSectionsLues() * 100) / getTotalSections();
    }


    /**
     * The id is stored even when no section has it. In that case the current section becomes a new
     * placeholder, and later index lookups return -1.
     */
    public void naviguerVers(String sectionId) {
        this.sectionActiveId = sectionId;
        this.sectionCourante = toutesSections.stream()
                .filter(s -> s.getId().equals(sectionId))
                .findFirst()
                .orElse(new SectionGuide("default", "Accueil", "", "", 0, false));
    }

    /**
     * Does nothing on the first section (index 0) or on an unknown id (-1).
     */
    public void sectionPrecedente() {
        int index = trouverIndexSection(sectionActiveId);
        if (index > 0) {
            naviguerVers(toutesSections.get(index - 1).getId());
        }
    }

    /**
     * From the placeholder or an unknown id, the index is -1, which is below size - 1, so this
     * moves to index 0, the first section. On the last section, index 24, it does nothing.
     */
    public void sectionSuivante() {
        int index = trouverIndexSection(sectionActiveId);
        if (index < toutesSections.size() - 1) {
            naviguerVers(toutesSections.get(index + 1).getId());
        }
    }

    /**
     * False on the first section and on any unknown id.
     */
    public boolean isAPrecedent() {
        return trouverIndexSection(sectionActiveId) > 0;
    }

    /**
     * Requires index >= 0, so it reports false on the placeholder; from there, sectionSuivante
     * still moves to index 0.
     */
    public boolean isASuivant() {
        int index = trouverIndexSection(sectionActiveId);
        return index >= 0 && index < toutesSections.size() - 1;
    }

    /**
     * Linear scan by id that returns the first matching index, or -1.
     */
    private int trouverIndexSection(String sectionId) {
        for (int i = 0; i < toutesSections.size(); i++) {
            if (toutesSections.get(i).getId().equals(sectionId)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Skips the placeholder. It sets the flag on sectionCourante and also on the list entry with
     * the same id. When sectionCourante came from naviguerVers these are one object. The second
     * step covers a section supplied through the setter, whose flag would otherwise not reach the
     * counts.
     */
    public void marquerCommeLu() {
        if (sectionCourante != null && !sectionCourante.getId().equals("default")) {
            sectionCourante.setLu(true);
            toutesSections.stream()
                    .filter(s -> s.getId().equals(sectionCourante.getId()))
                    .findFirst()
                    .ifPresent(s -> s.setLu(true));
        }
    }

    /**
     * A null or blank term gives an empty list. Matching is case-insensitive over title,
     * description and category. The term is lowercased but not trimmed, so any surrounding spaces
     * must also match. At most 8 results are returned, in list order; e.g. "finances" matches the
     * four Finances sections through their category.
     */
    public List<SectionGuide> getResultatsRecherche() {
        if (termeRecherche == null || termeRecherche.trim().isEmpty()) {
            return new ArrayList<>();
        }
        
        String terme = termeRecherche.toLowerCase();
        return toutesSections.stream()
                .filter(s -> s.getTitre().toLowerCase().contains(terme) ||
                           s.getDescription().toLowerCase().contains(terme) ||
                           s.getCategorie().toLowerCase().contains(terme))
                .limit(8)
                .collect(Collectors.toList());
    }

    // Getters et Setters
    public SectionGuide getSectionCourante() {
        return sectionCourante;
    }

    public void setSectionCourante(SectionGuide sectionCourante) {
        this.sectionCourante = sectionCourante;
    }

    public String getSectionActiveId() {
        return sectionActiveId;
    }

    public void setSectionActiveId(String sectionActiveId) {
        this.sectionActiveId = sectionActiveId;
    }

    public int getSectionActive() {
        return sectionActive;
    }

    public void setSectionActive(int sectionActive) {
        this.sectionActive = sectionActive;
    }

    public String getTermeRecherche() {
        return termeRecherche;
    }

    public void setTermeRecherche(String termeRecherche) {
        this.termeRecherche = termeRecherche;
    }


    /**
     * Mutable guide entry with a no-arg constructor and setters in bean style; after construction,
     * only its read flag is changed by the guide.
     */
    public static class SectionGuide implements Serializable {
        private String id;
        private String titre;
        private String categorie;
        private String description;
        private int tempsLecture;
        /**
         * Read flag, set by marquerCommeLu and counted by getSectionsLues.
         */
        private boolean lu;

        public SectionGuide() {}

        public SectionGuide(String id, String titre, String categorie, String description, int tempsLecture, boolean lu) {
            this.id = id;
            this.titre = titre;
            this.categorie = categorie;
            this.description = description;
            this.tempsLecture = tempsLecture;
            this.lu = lu;
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }

        public String getTitre() { return titre; }
        public void setTitre(String titre) { this.titre = titre; }

        public String getCategorie() { return categorie; }
        public void setCategorie(String categorie) { this.categorie = categorie; }

        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }

        public int getTempsLecture() { return tempsLecture; }
        public void setTempsLecture(int tempsLecture) { this.tempsLecture = tempsLecture; }

        public boolean isLu() { return lu; }
        public void setLu(boolean lu) { this.lu = lu; }
    }
}
