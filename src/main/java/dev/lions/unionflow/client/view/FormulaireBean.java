/*
 * Backs a plan-selection view. On each request it loads the active and popular plans from the REST
 * service. It then filters the active list by member quota, budget and size category, and formats
 * prices and savings for the chosen billing period. The selected plan and billing type feed
 * procederSouscription, which builds a redirect outcome to checkout carrying both as query
 * parameters. The billing type is shared state: it decides which price the budget filter compares,
 * which price string is shown, and whether a saving is shown. Because the bean is request-scoped,
 * every field, including the selection and the filters, lasts for one request only.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.FormulaireDTO;
import dev.lions.unionflow.client.dto.SouscriptionDTO;
import dev.lions.unionflow.client.service.FormulaireService;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.microprofile.rest.client.inject.RestClient;

/**
 * Bean CDI pour la gestion des formulaires
 */
@Named("formulaireBean")
@RequestScoped
public class FormulaireBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(FormulaireBean.class.getName());
    
    /**
     * Navigation outcomes. The methods append query parameters and faces-redirect=true, so JSF
     * sends a redirect and the parameters appear in the browser URL.
     */
    private static final String OUTCOME_SOUSCRIPTION_CHECKOUT = "souscriptionCheckoutPage";
    private static final String OUTCOME_FORMULAIRE_DETAILS = "formulaireDetailsPage";

    /**
     * REST client proxy, so each call on it is a remote request; initializeFormulaires catches any
     * exception these calls throw.
     */
    @Inject
    @RestClient
    private FormulaireService formulaireService;

    // Regroupement des champs par type
    private List<FormulaireDTO> formulaires;
    /**
     * Loaded alongside formulaires but ignored by the filters; it is empty when loading fails.
     */
    private List<FormulaireDTO> formulairesPopulaires;
    /**
     * Set by selectionnerFormulaire or the setter; procederSouscription returns null while it is
     * null.
     */
    private FormulaireDTO formulaireSelectionne;
    /**
     * Defaults to MENSUEL. It picks which price the budget filter compares, the price suffix
     * shown, and whether a saving is shown.
     */
    private SouscriptionDTO.TypeFacturation typeFacturationSelectionne = SouscriptionDTO.TypeFacturation.MENSUEL;

    // Filtres
    private Integer membresMax;
    private BigDecimal budgetMax;
    /**
     * "ALL" turns the category filter off. "SMALL", "MEDIUM" and "LARGE" select quota bands, and
     * any other value lets every plan through that filter.
     */
    private String categorieFiltre = "ALL";

    /**
     * Runs after injection, so the REST client is ready; since the bean is request-scoped, both
     * lists are fetched again on every request.
     */
    @PostConstruct
    public void init() {
        initializeFormulaires();
    }

    /**
     * Initialise la liste des formulaires disponibles
     */
    private void initializeFormulaires() {
        formulaires = new ArrayList<>();
        
        // If either call throws, both lists are reset to empty, so a failure on the popular list
        // also discards an active list that had already loaded.
        try {
            // Chargement depuis le backend
            formulaires = formulaireService.listerActifs();
            formulairesPopulaires = formulaireService.listerPopulaires();
        } catch (Exception e) {
            LOGGER.severe("Erreur lors du chargement des formulaires: " + e.getMessage());
            // Fallback vide
            formulaires = new ArrayList<>();
            formulairesPopulaires = new ArrayList<>();
        }
    }

    public void selectionnerFormulaire(FormulaireDTO formulaire) {
        this.formulaireSelectionne = formulaire;
    }

    /**
     * Example: plan id 7 with ANNUEL billing gives
     * "souscriptionCheckoutPage?formulaire=7&facturation=ANNUEL&faces-redirect=true". A null
     * result keeps the user on the current view.
     */
    public String procederSouscription() {
        if (formulaireSelectionne != null) {
            return OUTCOME_SOUSCRIPTION_CHECKOUT + "?formulaire=" + formulaireSelectionne.getId() 
                   + "&facturation=" + typeFacturationSelectionne.name() + "&faces-redirect=true";
        }
        return null;
    }

    public String voirDetailsFormulaire(FormulaireDTO formulaire) {
        // Uses only the given plan's id, e.g. id 12 gives
        // "formulaireDetailsPage?id=12&faces-redirect=true"; the selected plan is left unchanged.
        return OUTCOME_FORMULAIRE_DETAILS + "?id=" + formulaire.getId() + "&faces-redirect=true";
    }

    /**
     * Recomputed from formulaires on each call. The tests run in order: member cap, then budget,
     * then category. The category switch returns its own verdict, so a plan that passes the first
     * two is kept or dropped by its band alone. Example: membresMax 100 with MEDIUM drops a quota
     * of 150 at the first test, and keeps a quota of 80.
     */
    public List<FormulaireDTO> getFormulairesFiltres() {
        return formulaires.stream()
                .filter(f -> {
                    if (membresMax != null && f.getQuotaMaxMembres() > membresMax) return false;
                    
                    if (budgetMax != null) {
                        // The budget is compared with the price for the selected period. A budget
                        // of 50 keeps a plan priced 40 monthly under MENSUEL, but judges that same
                        // plan by its annual price under ANNUEL.
                        BigDecimal prix = (typeFacturationSelectionne == SouscriptionDTO.TypeFacturation.MENSUEL) ? 
                                         f.getPrixMensuel() : f.getPrixAnnuel();
                        if (prix.compareTo(budgetMax) > 0) return false;
                    }
                    
                    if (!"ALL".equals(categorieFiltre)) {
                         switch (categorieFiltre) {
                            // The bands are 50 and under, 51 to 200, and above 200. A quota of
                            // exactly 50 counts as SMALL, and exactly 200 counts as MEDIUM.
                            case "SMALL": return f.getQuotaMaxMembres() <= 50;
                            case "MEDIUM": return f.getQuotaMaxMembres() > 50 && f.getQuotaMaxMembres() <= 200;
                            case "LARGE": return f.getQuotaMaxMembres() > 200;
                        }
                    }
                    return true;
                })
                .toList();
    }

    /**
     * Restores the field defaults for the three filters and leaves the billing type and the
     * selection as they are.
     */
    public void resetFiltres() {
        membresMax = null;
        budgetMax = null;
        categorieFiltre = "ALL";
    }

    /**
     * The formatted strings come from the DTO and only the suffix is chosen here; any type other
     * than MENSUEL is treated as annual.
     */
    public String getPrixAffiche(FormulaireDTO formulaire) {
        if (typeFacturationSelectionne == SouscriptionDTO.TypeFacturation.MENSUEL) {
            return formulaire.getPrixMensuelFormat() + "/mois";
        } else {
            return formulaire.getPrixAnnuelFormat() + "/an";
        }
    }

    /**
     * Returns an empty string unless billing is ANNUEL and the DTO's percentage is above zero; a
     * percentage of 15 gives "Économisez 15%".
     */
    public String getEconomieAffichee(FormulaireDTO formulaire) {
        if (typeFacturationSelectionne == SouscriptionDTO.TypeFacturation.ANNUEL) {
            int pourcentage = formulaire.getPourcentageEconomie();
            if (pourcentage > 0) {
                return "Économisez " + pourcentage + "%";
            }
        }
        return "";
    }

    /**
     * The key is lowercased first, so "SMS" and "sms" both reach the SMS flag; an unknown key
     * returns false.
     */
    public boolean isFormulaireFonctionnaliteActive(FormulaireDTO formulaire, String fonctionnalite) {
        switch (fonctionnalite.toLowerCase()) {
            case "membres": return formulaire.isGestionMembres();
            case "cotisations": return formulaire.isGestionCotisations();
            case "aides": return formulaire.isGestionAides();
            case "evenements": return formulaire.isGestionEvenements();
            case "documents": return formulaire.isGestionDocuments();
            case "email": return formulaire.isNotificationsEmail();
            case "sms": return formulaire.isNotificationsSMS();
            case "paiement": return formulaire.isIntegrationPaiement();
            case "rapports": return formulaire.isRapportsAvances();
            case "support": return formulaire.isSupportPrioritaire();
            case "sauvegarde": return formulaire.isSauvegardeAutomatique();
            case "personnalisation": return formulaire.isPersonnalisationAvancee();
            default: return false;
        }
    }

    /**
     * With three or fewer plans, each card takes a third of a twelve-column row from the md
     * breakpoint. With more plans, each takes half at md and a quarter at lg. Below md, cards are
     * full width in both cases.
     */
    public String getComparaisonClasse() {
        return (formulaires.size() <= 3) ? "col-12 md:col-4" : "col-12 md:col-6 lg:col-3";
    }

    // Getters et setters
    public List<FormulaireDTO> getFormulaires() { return formulaires; }
    public void setFormulaires(List<FormulaireDTO> formulaires) { this.formulaires = formulaires; }

    public List<FormulaireDTO> getFormulairesPopulaires() { return formulairesPopulaires; }
    public void setFormulairesPopulaires(List<FormulaireDTO> formulairesPopulaires) { this.formulairesPopulaires = formulairesPopulaires; }

    public FormulaireDTO getFormulaireSelectionne() { return formulaireSelectionne; }
    public void setFormulaireSelectionne(FormulaireDTO formulaireSelectionne) { this.formulaireSelectionne = formulaireSelectionne; }

    public SouscriptionDTO.TypeFacturation getTypeFacturationSelectionne() { return typeFacturationSelectionne; }
    public void setTypeFacturationSelectionne(SouscriptionDTO.TypeFacturation typeFacturationSelectionne) { this.typeFacturationSelectionne = typeFacturationSelectionne; }

    public Integer getMembresMax() { return membresMax; }
    public void setMembresMax(Integer membresMax) { this.membresMax = membresMax; }

    public BigDecimal getBudgetMax() { return budgetMax; }
    public void setBudgetMax(BigDecimal budgetMax) { this.budgetMax = budgetMax; }

    public String getCategorieFiltre() { return categorieFiltre; }
    public void setCategorieFiltre(String categorieFiltre) { this.categorieFiltre = categorieFiltre; }
}
