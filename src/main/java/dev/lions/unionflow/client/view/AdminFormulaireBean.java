/*
 * Backs an admin page that lists subscription forms and lets an administrator create, edit,
 * duplicate, toggle and delete them. At session start the list is fetched once through the REST
 * client, and the summary figures are set to fixed values. Every later change touches only this
 * session's in-memory list. The two mode flags and the nouveauFormulaire working copy form the
 * editing state: nouveauFormulaire, editerFormulaire or dupliquerFormulaire open it,
 * sauvegarderFormulaire applies it to the list, and annulerEdition clears it. A form named
 * "Standard" or "Premium" counts as having active subscriptions, which decides deletion, the
 * status label and the status colour.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.FormulaireDTO;
import dev.lions.unionflow.client.service.FormulaireService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean JSF pour la gestion des formulaires/offres par l'administrateur UnionFlow
 */
@Named("adminFormulaireBean")
@SessionScoped
public class AdminFormulaireBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(AdminFormulaireBean.class.getName());

    /**
     * REST client used only by initializeData. No other method sends changes back through it.
     */
    @Inject
    @RestClient
    private FormulaireService formulaireService;
    
    // Données des formulaires
    private List<FormulaireDTO> formulaires;
    /**
     * The list entry being edited. sauvegarderFormulaire uses it to find the position where the
     * edited copy goes.
     */
    private FormulaireDTO formulaireSelectionne;
    /**
     * Working copy bound to the create/edit form. It is null whenever neither mode is active, so
     * isFormulaireValide returns false then.
     */
    private FormulaireDTO nouveauFormulaire;
    
    // États de l'interface
    private boolean modeEdition = false;
    /**
     * The openers always set one of these two flags and clear the other, and annulerEdition clears
     * both, so they are never true together.
     */
    private boolean modeCreation = false;
    
    // Statistiques
    private int totalSouscriptions = 0;
    private BigDecimal revenusFormulaires = BigDecimal.ZERO;
    private String formulairePlusPopulaire = "";
    
    /**
     * The bean is session-scoped, so this load runs once per user session, and the list is not
     * refetched afterwards.
     */
    @PostConstruct
    public void init() {
        initializeData();
    }
    
    /**
     * Initialise les données des formulaires
     */
    private void initializeData() {
        // If listerTous throws, the assignment below never happens and this empty list remains, so
        // the page shows no rows instead of failing.
        formulaires = new ArrayList<>();
        
        // Charger les formulaires depuis l'API
        try {
            formulaires = formulaireService.listerTous();
        } catch (Exception e) {
            // Only the exception message is logged, and the stack trace is dropped.
            LOGGER.severe("Erreur lors du chargement des formulaires: " + e.getMessage());
        }
        
        // Statistiques (valeurs simulées)
        totalSouscriptions = 127;
        // Fixed figures that are not computed from the loaded list. They stay unchanged when forms
        // are added or removed.
        revenusFormulaires = new BigDecimal("381000");
        formulairePlusPopulaire = "Standard";
    }
    
    /**
     * Crée un nouveau formulaire
     */
    public void nouveauFormulaire() {
        // A fresh form starts active, priced in XOF, with member and contribution management
        // switched on. The id and creation audit fields stay empty until it is saved.
        nouveauFormulaire = new FormulaireDTO();
        nouveauFormulaire.setActif(true);
        nouveauFormulaire.setDeviseCode("XOF");
        nouveauFormulaire.setGestionMembres(true);
        nouveauFormulaire.setGestionCotisations(true);
        modeCreation = true;
        modeEdition = false;
    }
    
    /**
     * Édite un formulaire existant
     */
    public void editerFormulaire(FormulaireDTO formulaire) {
        this.formulaireSelectionne = formulaire;
        // Editing a copy means annulerEdition leaves the listed entry untouched. The copy replaces
        // the original only on save.
        this.nouveauFormulaire = cloneFormulaire(formulaire);
        this.modeEdition = true;
        this.modeCreation = false;
    }
    
    /**
     * Sauvegarde un formulaire
     */
    public void sauvegarderFormulaire() {
        if (modeCreation) {
            // A new id and creation stamp are assigned here even for a duplicate, replacing the
            // ones dupliquerFormulaire already set.
            nouveauFormulaire.setId(UUID.randomUUID());
            nouveauFormulaire.setDateCreation(LocalDateTime.now());
            nouveauFormulaire.setCreePar("Admin");
            formulaires.add(nouveauFormulaire);
        } else if (modeEdition) {
            // The lookup relies on FormulaireDTO.equals. On -1 the edit is dropped without notice,
            // yet the state is still reset below.
            int index = formulaires.indexOf(formulaireSelectionne);
            if (index >= 0) {
                nouveauFormulaire.setDateMiseAJour(LocalDateTime.now());
                nouveauFormulaire.setModifiePar("Admin");
                formulaires.set(index, nouveauFormulaire);
            }
        }
        // The editing state is reset after every save path, so nouveauFormulaire is null
        // afterwards and the dialog's form has nothing bound.
        annulerEdition();
    }
    
    /**
     * Supprime un formulaire
     */
    public void supprimerFormulaire(FormulaireDTO formulaire) {
        // Vérifier s'il n'y a pas de souscriptions actives
        if (hasActiveSouscriptions(formulaire)) {
            // Marquer comme inactif au lieu de supprimer
            formulaire.setActif(false);
        } else {
            // Removal also goes through FormulaireDTO.equals. A form with subscriptions is only
            // deactivated and keeps its place in the list.
            formulaires.remove(formulaire);
        }
    }
    
    /**
     * Annule l'édition
     */
    public void annulerEdition() {
        // Clears both modes and drops both references. The edited original in the list is left as
        // it was.
        modeCreation = false;
        modeEdition = false;
        formulaireSelectionne = null;
        nouveauFormulaire = null;
    }
    
    /**
     * Duplique un formulaire
     */
    public void dupliquerFormulaire(FormulaireDTO formulaire) {
        FormulaireDTO copie = cloneFormulaire(formulaire);
        copie.setId(UUID.randomUUID());
        // For example, duplicating "Premium" yields "Premium (Copie)". Because the name differs,
        // the copy no longer counts as having active subscriptions and can be deleted outright.
        copie.setNom(formulaire.getNom() + " (Copie)");
        copie.setDateCreation(LocalDateTime.now());
        copie.setCreePar("Admin");
        // The copy is only staged in creation mode. It enters the list when sauvegarderFormulaire
        // runs.
        this.nouveauFormulaire = copie;
        this.modeCreation = true;
        this.modeEdition = false;
    }
    
    /**
     * Active/désactive un formulaire
     */
    public void activerDesactiverFormulaire(FormulaireDTO formulaire) {
        // Toggles in place on the listed object, so the change shows immediately with no save
        // step.
        formulaire.setActif(!formulaire.isActif());
        formulaire.setDateMiseAJour(LocalDateTime.now());
        formulaire.setModifiePar("Admin");
    }
    
    /**
     * Clone un formulaire
     */
    private FormulaireDTO cloneFormulaire(FormulaireDTO original) {
        // Copies every field one by one, including id and audit fields. An edited copy therefore
        // keeps the original's id, and a new field added to the DTO must also be added here or it
        // is lost on edit and duplicate.
        FormulaireDTO copie = new FormulaireDTO();
        copie.setId(original.getId());
        copie.setNom(original.getNom());
        copie.setDescription(original.getDescription());
        copie.setQuotaMaxMembres(original.getQuotaMaxMembres());
        copie.setPrixMensuel(original.getPrixMensuel());
        copie.setPrixAnnuel(original.getPrixAnnuel());
        copie.setDeviseCode(original.getDeviseCode());
        copie.setActif(original.isActif());
        copie.setRecommande(original.isRecommande());
        copie.setCouleurTheme(original.getCouleurTheme());
        copie.setIconeFormulaire(original.getIconeFormulaire());
        copie.setGestionMembres(original.isGestionMembres());
        copie.setGestionCotisations(original.isGestionCotisations());
        copie.setGestionEvenements(original.isGestionEvenements());
        copie.setGestionAides(original.isGestionAides());
        copie.setRapportsAvances(original.isRapportsAvances());
        copie.setSupportPrioritaire(original.isSupportPrioritaire());
        copie.setSauvegardeAutomatique(original.isSauvegardeAutomatique());
        copie.setPersonnalisationAvancee(original.isPersonnalisationAvancee());
        copie.setIntegrationPaiement(original.isIntegrationPaiement());
        copie.setNotificationsEmail(original.isNotificationsEmail());
        copie.setNotificationsSMS(original.isNotificationsSMS());
        copie.setGestionDocuments(original.isGestionDocuments());
        copie.setDateCreation(original.getDateCreation());
        copie.setDateMiseAJour(original.getDateMiseAJour());
        copie.setCreePar(original.getCreePar());
        copie.setModifiePar(original.getModifiePar());
        return copie;
    }
    
    /**
     * Vérifie s'il y a des souscriptions actives
     */
    private boolean hasActiveSouscriptions(FormulaireDTO formulaire) {
        // Simulation : seuls les formulaires Standard et Premium ont des souscriptions
        return "Standard".equals(formulaire.getNom()) || "Premium".equals(formulaire.getNom());
    }
    
    /**
     * Vérifie si un formulaire peut être supprimé
     */
    public boolean canDeleteFormulaire(FormulaireDTO formulaire) {
        // Deletion is allowed only for forms whose name is neither "Standard" nor "Premium".
        return !hasActiveSouscriptions(formulaire);
    }
    
    /**
     * Retourne le statut d'un formulaire
     */
    public String getStatutFormulaire(FormulaireDTO formulaire) {
        // Example: an active form named "Standard" gives "Actif avec souscriptions", an active
        // "Basic" gives "Actif", and any inactive form gives "Inactif" whatever its name.
        if (formulaire.isActif()) {
            return hasActiveSouscriptions(formulaire) ? "Actif avec souscriptions" : "Actif";
        } else {
            return "Inactif";
        }
    }
    
    /**
     * Retourne la couleur du statut
     */
    public String getCouleurStatut(FormulaireDTO formulaire) {
        // Returns the CSS text colour that goes with getStatutFormulaire: green for active with
        // subscriptions, blue for active, gray for inactive.
        if (formulaire.isActif()) {
            return hasActiveSouscriptions(formulaire) ? "text-green-600" : "text-blue-600";
        } else {
            return "text-gray-600";
        }
    }
    
    /**
     * Vérifie si le formulaire en cours d'édition est valide
     */
    public boolean isFormulaireValide() {
        if (nouveauFormulaire == null) return false;
        // All four checks must pass: a non-blank name, a quota above zero, and both prices
        // strictly above zero. For example, a quota of 0 or a monthly price of 0.00 makes the form
        // invalid.
        return nouveauFormulaire.getNom() != null && !nouveauFormulaire.getNom().trim().isEmpty() &&
               nouveauFormulaire.getQuotaMaxMembres() != null && nouveauFormulaire.getQuotaMaxMembres() > 0 &&
               nouveauFormulaire.getPrixMensuel() != null && nouveauFormulaire.getPrixMensuel().compareTo(BigDecimal.ZERO) > 0 &&
               nouveauFormulaire.getPrixAnnuel() != null && nouveauFormulaire.getPrixAnnuel().compareTo(BigDecimal.ZERO) > 0;
    }
    
    /**
     * Retourne les options de couleurs de thème
     */
    public List<String> getCouleursTheme() {
        // A new list is built on every call. The page gets the same nine background classes each
        // time, in this order.
        List<String> couleurs = new ArrayList<>();
        couleurs.add("bg-blue-500");
        couleurs.add("bg-green-500");
        couleurs.add("bg-purple-500");
        couleurs.add("bg-indigo-500");
        couleurs.add("bg-red-500");
        couleurs.add("bg-orange-500");
        couleurs.add("bg-yellow-500");
        couleurs.add("bg-teal-500");
        couleurs.add("bg-pink-500");
        return couleurs;
    }
    
    /**
     * Retourne les options d'icônes
     */
    public List<String> getIconesFormulaire() {
        // Icon class names offered to the form, rebuilt on each call in the same order.
        List<String> icones = new ArrayList<>();
        icones.add("pi-star");
        icones.add("pi-users");
        icones.add("pi-crown");
        icones.add("pi-building");
        icones.add("pi-heart");
        icones.add("pi-shield");
        icones.add("pi-trophy");
        icones.add("pi-diamond");
        icones.add("pi-thumbs-up");
        return icones;
    }
    
    // Getters et Setters
    public List<FormulaireDTO> getFormulaires() { return formulaires; }
    /**
     * Replaces the whole list reference. Later saves and deletions then act on the supplied list.
     */
    public void setFormulaires(List<FormulaireDTO> formulaires) { this.formulaires = formulaires; }
    
    public FormulaireDTO getFormulaireSelectionne() { return formulaireSelectionne; }
    public void setFormulaireSelectionne(FormulaireDTO formulaireSelectionne) { this.formulaireSelectionne = formulaireSelectionne; }
    
    public FormulaireDTO getNouveauFormulaire() { return nouveauFormulaire; }
    public void setNouveauFormulaire(FormulaireDTO nouveauFormulaire) { this.nouveauFormulaire = nouveauFormulaire; }
    
    public boolean isModeEdition() { return modeEdition; }
    public void setModeEdition(boolean modeEdition) { this.modeEdition = modeEdition; }
    
    public boolean isModeCreation() { return modeCreation; }
    public void setModeCreation(boolean modeCreation) { this.modeCreation = modeCreation; }
    
    public int getTotalSouscriptions() { return totalSouscriptions; }
    public void setTotalSouscriptions(int totalSouscriptions) { this.totalSouscriptions = totalSouscriptions; }
    
    public BigDecimal getRevenusFormulaires() { return revenusFormulaires; }
    public void setRevenusFormulaires(BigDecimal revenusFormulaires) { this.revenusFormulaires = revenusFormulaires; }
    
    public String getFormulairePlusPopulaire() { return formulairePlusPopulaire; }
    public void setFormulairePlusPopulaire(String formulairePlusPopulaire) { this.formulairePlusPopulaire = formulairePlusPopulaire; }
    
    /**
     * Retourne les revenus totaux des formulaires formatés
     */
    public String getRevenusFormulairesFormat() {
        // The %,.0f pattern rounds to whole units and adds grouping separators from the default
        // locale. For example, 381000 gives "381,000 XOF" under an English locale.
        return String.format("%,.0f XOF", revenusFormulaires);
    }
}
