/*
 * Builds and holds a user's favourites for the length of a session: four in-memory lists of pages,
 * documents, contacts and shortcuts, plus counters derived from them. After injection, init calls
 * chargerFavoris, which fills each list from fixed values and then recomputes the counters from
 * the list sizes. The removal actions called from views change those same lists, recompute the
 * counters where they cover that list, and queue a JSF message for the current request. The
 * counters only match the lists after calculerStatistiques has run, so any code that changes a
 * list directly must call it. The four nested classes are plain serializable holders for list
 * entries.
 */
package dev.lions.unionflow.client.view;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.application.FacesMessage;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

/**
 * Backing bean pour la gestion des favoris - Vue d'ensemble.
 */
@Named("favorisBean")
@SessionScoped
public class FavorisBean implements Serializable {

    /**
     * Fixed serialization version for this session-scoped bean; the nested entry classes are
     * Serializable too, so the lists can be serialized along with the bean.
     */
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(FavorisBean.class.getName());

    @Inject
    private UserSession userSession;

    // Statistiques simples
    private int totalFavoris = 0;
    /**
     * These counters, with totalFavoris above, are written by calculerStatistiques from list
     * sizes. They are cached values, so they only reflect the lists as of the last recompute.
     */
    private int totalPages = 0;
    private int totalDocuments = 0;
    private int totalContacts = 0;

    // Listes de favoris
    private List<PageFavorite> pagesFavorites;
    /**
     * Each list is replaced by a new ArrayList on every load, and the removal methods change it in
     * place; views reach these exact instances through the getters.
     */
    private List<DocumentFavorite> documentsFavoris;
    private List<ContactFavorite> contactsFavoris;
    private List<RaccourciPersonnalise> raccourcis;

    /**
     * Runs once after CDI injection; for this session-scoped bean that means once per user
     * session, so the lists persist across requests until reloaded.
     */
    @PostConstruct
    public void init() {
        chargerFavoris();
    }

    /**
     * Charge tous les favoris de l'utilisateur.
     */
    public void chargerFavoris() {
        // The four loaders come first because calculerStatistiques reads their sizes. Calling
        // chargerFavoris again rebuilds every list from scratch, which discards earlier removals
        // and gives every entry a new id.
        chargerPagesFavorites();
        chargerDocumentsFavoris();
        chargerContactsFavoris();
        chargerRaccourcis();
        // Must stay last so the counters see the freshly built lists, for example 8 pages, 3
        // documents and 3 contacts for a total of 14.
        calculerStatistiques();
    }

    /**
     * Charge les pages favorites.
     */
    private void chargerPagesFavorites() {
        // A new list, not a clear, so any list reference a view obtained earlier stops reflecting
        // this bean's state.
        pagesFavorites = new ArrayList<>();

        // Activités
        PageFavorite page1 = new PageFavorite();
        // Ids are random for each load, and the removal methods match entries by this id. An id
        // captured before a reload therefore matches nothing afterwards.
        page1.setId(UUID.randomUUID());
        page1.setTitre("Mes Activités");
        page1.setDescription("Historique et suivi de vos actions");
        page1.setUrl("/pages/secure/personnel/activites.xhtml");
        page1.setIcon("pi-chart-bar");
        page1.setCouleur("blue");
        page1.setCategorie("FONCTIONNALITE");
        // derniereVisite is display text rather than a date, so it is shown as-is and cannot be
        // sorted or compared chronologically.
        page1.setDerniereVisite("il y a 5 min");
        page1.setNbVisites(45);
        // Only this first page sets the flag; the other seven keep the boolean default of false.
        page1.setEstPlusUtilise(true);
        pagesFavorites.add(page1);

        // Agenda
        PageFavorite page2 = new PageFavorite();
        page2.setId(UUID.randomUUID());
        page2.setTitre("Mon Agenda");
        page2.setDescription("Planning et événements personnels");
        page2.setUrl("/pages/secure/personnel/agenda.xhtml");
        page2.setIcon("pi-calendar");
        page2.setCouleur("green");
        page2.setCategorie("FONCTIONNALITE");
        page2.setDerniereVisite("il y a 2h");
        page2.setNbVisites(23);
        pagesFavorites.add(page2);

        // Membres
        PageFavorite page3 = new PageFavorite();
        page3.setId(UUID.randomUUID());
        page3.setTitre("Liste des Membres");
        page3.setDescription("Annuaire et contacts membres");
        page3.setUrl("/pages/secure/membre/liste.xhtml");
        page3.setIcon("pi-users");
        page3.setCouleur("purple");
        page3.setCategorie("FONCTIONNALITE");
        page3.setDerniereVisite("Hier");
        page3.setNbVisites(12);
        pagesFavorites.add(page3);

        // Cotisations
        PageFavorite page4 = new PageFavorite();
        page4.setId(UUID.randomUUID());
        page4.setTitre("Cotisations");
        page4.setDescription("Paiements et historique");
        page4.setUrl("/pages/secure/cotisation/liste.xhtml");
        page4.setIcon("pi-dollar");
        page4.setCouleur("orange");
        page4.setCategorie("FINANCE");
        page4.setDerniereVisite("il y a 3 jours");
        page4.setNbVisites(8);
        pagesFavorites.add(page4);

        // Rapports financiers
        PageFavorite page5 = new PageFavorite();
        page5.setId(UUID.randomUUID());
        page5.setTitre("Rapports Financiers");
        page5.setDescription("Consultez vos rapports financiers personnels");
        page5.setUrl("/pages/secure/rapport/finances.xhtml");
        page5.setIcon("pi-chart-bar");
        page5.setCouleur("green");
        page5.setCategorie("FINANCE");
        page5.setDerniereVisite("il y a 1 semaine");
        page5.setNbVisites(3);
        pagesFavorites.add(page5);

        // Formations
        PageFavorite page6 = new PageFavorite();
        page6.setId(UUID.randomUUID());
        page6.setTitre("Mes Formations");
        page6.setDescription("Catalogue et suivi de vos formations");
        page6.setUrl("/pages/secure/formation/liste.xhtml");
        page6.setIcon("pi-graduation-cap");
        page6.setCouleur("purple");
        page6.setCategorie("FORMATION");
        page6.setDerniereVisite("il y a 1 semaine");
        page6.setNbVisites(1);
        pagesFavorites.add(page6);

        // Guide utilisateur
        PageFavorite page7 = new PageFavorite();
        page7.setId(UUID.randomUUID());
        page7.setTitre("Guide Utilisateur");
        page7.setDescription("Documentation et aide à l'utilisation");
        page7.setUrl("/pages/public/aide.xhtml");
        page7.setIcon("pi-book");
        page7.setCouleur("green");
        page7.setCategorie("AIDE");
        page7.setDerniereVisite("il y a 1 semaine");
        page7.setNbVisites(5);
        pagesFavorites.add(page7);

        // Rapports et statistiques
        PageFavorite page8 = new PageFavorite();
        page8.setId(UUID.randomUUID());
        page8.setTitre("Rapports & Statistiques");
        page8.setDescription("Analyses et statistiques détaillées");
        page8.setUrl("/pages/secure/rapport/activites.xhtml");
        page8.setIcon("pi-chart-line");
        page8.setCouleur("blue");
        page8.setCategorie("RAPPORT");
        page8.setDerniereVisite("il y a 2 semaines");
        page8.setNbVisites(2);
        pagesFavorites.add(page8);
    }

    /**
     * Charge les documents favoris.
     */
    private void chargerDocumentsFavoris() {
        // Document sizes are stored in bytes and turned into text by getTailleFormatee.
        documentsFavoris = new ArrayList<>();

        // Document 1
        DocumentFavorite doc1 = new DocumentFavorite();
        doc1.setId(UUID.randomUUID());
        doc1.setNom("Certificat_Formation_Leadership_2023.pdf");
        doc1.setType("PDF");
        // Through getTailleFormatee, 2457600 bytes is 2457600 / 1048576 = 2.34375, which is shown
        // as "2.3 MB".
        doc1.setTaille(2457600L);
        doc1.setDateAjout(LocalDate.of(2023, 12, 15));
        doc1.setCategorie("CERTIFICAT");
        doc1.setDescription("Certification de leadership obtenue en 2023");
        documentsFavoris.add(doc1);

        // Document 2
        DocumentFavorite doc2 = new DocumentFavorite();
        doc2.setId(UUID.randomUUID());
        doc2.setNom("Budget_Personnel_2024.xlsx");
        doc2.setType("XLSX");
        // 91136 bytes is under 1048576, so it is shown in KB: 91136 / 1024 = 89.0, giving "89.0
        // KB".
        doc2.setTaille(91136L);
        doc2.setDateAjout(LocalDate.of(2024, 1, 3));
        doc2.setCategorie("BUDGET");
        doc2.setDescription("Feuille de calcul pour la gestion budgétaire");
        documentsFavoris.add(doc2);

        // Document 3
        DocumentFavorite doc3 = new DocumentFavorite();
        doc3.setId(UUID.randomUUID());
        doc3.setNom("Reglement_Interieur_2024.docx");
        doc3.setType("DOCX");
        doc3.setTaille(250880L);
        doc3.setDateAjout(LocalDate.of(2023, 12, 28));
        doc3.setCategorie("REGLEMENT");
        doc3.setDescription("Règlement intérieur de l'association mis à jour");
        documentsFavoris.add(doc3);
    }

    /**
     * Charge les contacts favoris.
     */
    private void chargerContactsFavoris() {
        // Contacts carry only identity and category fields, with no visit count or url, unlike
        // pages.
        contactsFavoris = new ArrayList<>();

        // Contact 1
        ContactFavorite contact1 = new ContactFavorite();
        contact1.setId(UUID.randomUUID());
        contact1.setNom("Julien Faure");
        contact1.setFonction("Président de l'association");
        contact1.setEmail("julien.faure@mail.example");
        contact1.setCategorie("ADMIN");
        contactsFavoris.add(contact1);

        // Contact 2
        ContactFavorite contact2 = new ContactFavorite();
        contact2.setId(UUID.randomUUID());
        contact2.setNom("Claire Morel");
        contact2.setFonction("Responsable formations");
        contact2.setEmail("claire.morel@mail.example");
        contact2.setCategorie("FORMATION");
        contactsFavoris.add(contact2);

        // Contact 3
        ContactFavorite contact3 = new ContactFavorite();
        contact3.setId(UUID.randomUUID());
        contact3.setNom("Paul Garnier");
        contact3.setFonction("Support technique");
        contact3.setEmail("paul.garnier@mail.example");
        contact3.setCategorie("SUPPORT");
        contactsFavoris.add(contact3);
    }

    /**
     * Charge les raccourcis personnalisés.
     */
    private void chargerRaccourcis() {
        // Shortcuts have no category and are left out of every counter, so changing this list
        // never affects totalFavoris.
        raccourcis = new ArrayList<>();

        // Raccourci 1
        RaccourciPersonnalise racc1 = new RaccourciPersonnalise();
        racc1.setId(UUID.randomUUID());
        racc1.setTitre("Nouveau Membre");
        racc1.setDescription("Lien direct vers le formulaire d'inscription");
        racc1.setUrl("/pages/secure/membre/creation.xhtml");
        racc1.setIcon("pi-bookmark");
        racc1.setCouleur("blue");
        raccourcis.add(racc1);

        // Raccourci 2
        RaccourciPersonnalise racc2 = new RaccourciPersonnalise();
        racc2.setId(UUID.randomUUID());
        racc2.setTitre("Calculateur");
        racc2.setDescription("Calcul automatique des cotisations");
        racc2.setUrl("/pages/secure/cotisation/calculateur.xhtml");
        racc2.setIcon("pi-calculator");
        racc2.setCouleur("green");
        raccourcis.add(racc2);

        // Raccourci 3
        RaccourciPersonnalise racc3 = new RaccourciPersonnalise();
        racc3.setId(UUID.randomUUID());
        racc3.setTitre("Impression Rapide");
        racc3.setDescription("Templates prêts à imprimer");
        racc3.setUrl("/pages/secure/document/impression.xhtml");
        racc3.setIcon("pi-print");
        racc3.setCouleur("purple");
        raccourcis.add(racc3);
    }

    /**
     * Calcule les statistiques.
     */
    private void calculerStatistiques() {
        // Each size is null-guarded because the public setters can replace a list with null; a
        // null list counts as 0 and does not throw.
        totalPages = pagesFavorites != null ? pagesFavorites.size() : 0;
        totalDocuments = documentsFavoris != null ? documentsFavoris.size() : 0;
        totalContacts = contactsFavoris != null ? contactsFavoris.size() : 0;
        // Shortcuts are excluded on purpose from this sum: only pages, documents and contacts make
        // up totalFavoris.
        totalFavoris = totalPages + totalDocuments + totalContacts;
    }

    /**
     * Retire une page des favoris.
     *
     * @param id ID de la page favorite
     */
    public void retirerPageFavorite(UUID id) {
        // When the list is null, nothing is removed and no message is queued, so the user gets no
        // feedback at all.
        if (pagesFavorites != null) {
            // removeIf drops every entry whose id equals the argument. An unknown or null id
            // removes nothing, yet the success message below is still queued. Each stored entry
            // must have a non-null id, because getId() is dereferenced.
            pagesFavorites.removeIf(p -> p.getId().equals(id));
            // Recomputed after removal so that totalPages and totalFavoris shrink in step with the
            // list, for example from 14 to 13.
            calculerStatistiques();
            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Page retirée des favoris");
        }
    }

    /**
     * Retire un document des favoris.
     *
     * @param id ID du document favori
     */
    public void retirerDocumentFavorite(UUID id) {
        if (documentsFavoris != null) {
            // Same matching rule as for pages: removal is by id equality, and an id that matches
            // nothing still produces the success message.
            documentsFavoris.removeIf(d -> d.getId().equals(id));
            calculerStatistiques();
            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Document retiré des favoris");
        }
    }

    /**
     * Retire un contact des favoris.
     *
     * @param id ID du contact favori
     */
    public void retirerContactFavorite(UUID id) {
        if (contactsFavoris != null) {
            // Contacts count toward totalFavoris, so the counters are recomputed right after the
            // removal.
            contactsFavoris.removeIf(c -> c.getId().equals(id));
            calculerStatistiques();
            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Contact retiré des favoris");
        }
    }

    /**
     * Supprime un raccourci.
     *
     * @param id ID du raccourci à supprimer
     */
    public void supprimerRaccourci(UUID id) {
        if (raccourcis != null) {
            // No recompute is needed after this removal because no counter includes shortcuts.
            raccourcis.removeIf(r -> r.getId().equals(id));
            ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Raccourci supprimé");
        }
    }

    /**
     * Nettoie tous les favoris.
     */
    public void nettoyerTousFavoris() {
        // None of these calls is null-guarded, so all three lists must be non-null here. Clearing
        // empties the existing list objects, so references already held by views see empty lists
        // too. The shortcuts list is not touched.
        pagesFavorites.clear();
        documentsFavoris.clear();
        contactsFavoris.clear();
        // After the clear, every counter becomes 0, since each list size is now zero.
        calculerStatistiques();
        ajouterMessage(FacesMessage.SEVERITY_INFO, "Succès", "Tous les favoris ont été supprimés");
    }

    /**
     * Ajoute un message JSF.
     *
     * @param severity Niveau de sévérité
     * @param summary Résumé du message
     * @param detail Détail du message
     */
    private void ajouterMessage(FacesMessage.Severity severity, String summary, String detail) {
        // This needs an active JSF request, because getCurrentInstance() is only set during one. A
        // null client id makes the message global rather than attached to a component.
        FacesContext.getCurrentInstance().addMessage(null,
                new FacesMessage(severity, summary, detail));
    }

    // Getters et Setters
    public int getTotalFavoris() {
        return totalFavoris;
    }

    /**
     * Any value written through these counter setters is overwritten the next time
     * calculerStatistiques runs.
     */
    public void setTotalFavoris(int totalFavoris) {
        this.totalFavoris = totalFavoris;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public int getTotalDocuments() {
        return totalDocuments;
    }

    public void setTotalDocuments(int totalDocuments) {
        this.totalDocuments = totalDocuments;
    }

    public int getTotalContacts() {
        return totalContacts;
    }

    public void setTotalContacts(int totalContacts) {
        this.totalContacts = totalContacts;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter the bean's state without
     * updating the counters.
     */
    public List<PageFavorite> getPagesFavorites() {
        return pagesFavorites;
    }

    /**
     * Replacing a list here does not recompute the counters; call chargerFavoris or trigger a
     * removal to bring them back in line.
     */
    public void setPagesFavorites(List<PageFavorite> pagesFavorites) {
        this.pagesFavorites = pagesFavorites;
    }

    public List<DocumentFavorite> getDocumentsFavoris() {
        return documentsFavoris;
    }

    public void setDocumentsFavoris(List<DocumentFavorite> documentsFavoris) {
        this.documentsFavoris = documentsFavoris;
    }

    public List<ContactFavorite> getContactsFavoris() {
        return contactsFavoris;
    }

    public void setContactsFavoris(List<ContactFavorite> contactsFavoris) {
        this.contactsFavoris = contactsFavoris;
    }

    public List<RaccourciPersonnalise> getRaccourcis() {
        return raccourcis;
    }

    public void setRaccourcis(List<RaccourciPersonnalise> raccourcis) {
        this.raccourcis = raccourcis;
    }

    // Classes internes pour les favoris
    public static class PageFavorite implements Serializable {

        /**
         * Entry for a favourite page. The url is an application view path, while icon and couleur
         * hold the identifiers that views use for display.
         */
        private UUID id;
        private String titre;
        private String description;
        private String url;
        private String icon;
        private String couleur;
        private String categorie;
        /**
         * Free-form label such as a relative time, kept as text exactly as the loader sets it.
         */
        private String derniereVisite;
        /**
         * Visit count used for display; nothing in this bean sorts or ranks pages by it.
         */
        private int nbVisites;
        /**
         * Marks the page as most used. It is set independently of nbVisites and is not derived
         * from it.
         */
        private boolean estPlusUtilise;

        // Getters et Setters
        public UUID getId() {
            return id;
        }

        public void setId(UUID id) {
            this.id = id;
        }

        public String getTitre() {
            return titre;
        }

        public void setTitre(String titre) {
            this.titre = titre;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCouleur() {
            return couleur;
        }

        public void setCouleur(String couleur) {
            this.couleur = couleur;
        }

        public String getCategorie() {
            return categorie;
        }

        public void setCategorie(String categorie) {
            this.categorie = categorie;
        }

        public String getDerniereVisite() {
            return derniereVisite;
        }

        public void setDerniereVisite(String derniereVisite) {
            this.derniereVisite = derniereVisite;
        }

        public int getNbVisites() {
            return nbVisites;
        }

        public void setNbVisites(int nbVisites) {
            this.nbVisites = nbVisites;
        }

        public boolean isEstPlusUtilise() {
            return estPlusUtilise;
        }

        public void setEstPlusUtilise(boolean estPlusUtilise) {
            this.estPlusUtilise = estPlusUtilise;
        }
    }

    /**
     * Entry for a favourite file. Size is in bytes, and the add date is a LocalDate that views can
     * format.
     */
    public static class DocumentFavorite implements Serializable {

        private UUID id;
        private String nom;
        private String type;
        /**
         * Stored as a long, so sizes above the int range still work with getTailleFormatee.
         */
        private long taille;
        private LocalDate dateAjout;
        private String categorie;
        private String description;

        // Getters et Setters
        public UUID getId() {
            return id;
        }

        public void setId(UUID id) {
            this.id = id;
        }

        public String getNom() {
            return nom;
        }

        public void setNom(String nom) {
            this.nom = nom;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public long getTaille() {
            return taille;
        }

        public void setTaille(long taille) {
            this.taille = taille;
        }

        public LocalDate getDateAjout() {
            return dateAjout;
        }

        public void setDateAjout(LocalDate dateAjout) {
            this.dateAjout = dateAjout;
        }

        public String getCategorie() {
            return categorie;
        }

        public void setCategorie(String categorie) {
            this.categorie = categorie;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Picks a unit using binary thresholds: under 1024 shows whole bytes, for example "500 B";
         * under 1048576 shows KB with one decimal, for example 250880 gives "245.0 KB"; anything
         * larger shows MB. String.format follows the default locale, so the decimal separator may
         * be a comma.
         */
        public String getTailleFormatee() {
            if (taille < 1024) {
                return taille + " B";
            }
            // 1024 * 1024 is evaluated as an int (1048576) and widened for the comparison with the
            // long size, so it cannot overflow.
            if (taille < 1024 * 1024) {
                return String.format("%.1f KB", taille / 1024.0);
            }
            // Sizes of a gigabyte or more are still shown in MB; for example 2147483648 bytes
            // gives "2048.0 MB".
            return String.format("%.1f MB", taille / (1024.0 * 1024.0));
        }
    }

    /**
     * Entry for a favourite contact, holding display fields only. The email is shown as-is and is
     * not validated here.
     */
    public static class ContactFavorite implements Serializable {

        private UUID id;
        private String nom;
        private String fonction;
        private String email;
        /**
         * Category code used for display grouping; the values come from the loader rather than
         * from a fixed enumeration.
         */
        private String categorie;

        // Getters et Setters
        public UUID getId() {
            return id;
        }

        public void setId(UUID id) {
            this.id = id;
        }

        public String getNom() {
            return nom;
        }

        public void setNom(String nom) {
            this.nom = nom;
        }

        public String getFonction() {
            return fonction;
        }

        public void setFonction(String fonction) {
            this.fonction = fonction;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getCategorie() {
            return categorie;
        }

        public void setCategorie(String categorie) {
            this.categorie = categorie;
        }
    }

    /**
     * Entry for a user shortcut: a link to a view with its display icon and colour. Unlike pages,
     * it has no category or visit data.
     */
    public static class RaccourciPersonnalise implements Serializable {

        private UUID id;
        private String titre;
        private String description;
        /**
         * Application view path in the same form as PageFavorite.url, which lets views render both
         * kinds of link the same way.
         */
        private String url;
        private String icon;
        private String couleur;

        // Getters et Setters
        public UUID getId() {
            return id;
        }

        public void setId(UUID id) {
            this.id = id;
        }

        public String getTitre() {
            return titre;
        }

        public void setTitre(String titre) {
            this.titre = titre;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCouleur() {
            return couleur;
        }

        public void setCouleur(String couleur) {
            this.couleur = couleur;
        }
    }
}
