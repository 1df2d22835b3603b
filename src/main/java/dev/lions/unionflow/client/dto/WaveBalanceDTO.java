/*
 * Holds a wallet's balances, account identity and status, spending limits with the amounts used
 * against them, and daily and monthly transaction counts. Each field is set independently through
 * its setter. The class neither derives the total from the available and pending balances nor
 * compares the used amounts with the limits. Its only logic formats two of the balances with a
 * fixed FCFA suffix and tests the status string to decide whether the wallet is active.
 */
package dev.lions.unionflow.client.dto;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * DTO pour le solde et les limites du Wallet Wave
 */
public class WaveBalanceDTO implements Serializable {

    /**
     * Fixed serialization version for this field layout.
     */
    private static final long serialVersionUID = 1L;

    private BigDecimal soldeDisponible;
    private BigDecimal soldeEnAttente;
    /**
     * Stored as received; it is not computed from soldeDisponible and soldeEnAttente here.
     */
    private BigDecimal soldeTotal;
    /**
     * The currency code is held here, but the formatting methods below ignore it and always print
     * FCFA.
     */
    private String devise;

    // Informations du compte
    private String numeroWallet;
    private String nomBusiness;
    private LocalDateTime dateDerniereMiseAJour;
    private LocalDateTime dateDerniereSynchronisation;
    /**
     * isWalletActif compares it case-sensitively with "ACTIVE"; any other value, including null or
     * lower case, means not active.
     */
    private String statutWallet; // "ACTIVE" quand le wallet est actif

    // Limites du compte
    private BigDecimal limiteQuotidienne;
    /**
     * Limits and used amounts sit side by side, and no method checks usage against a limit.
     */
    private BigDecimal montantUtiliseAujourdhui;
    private BigDecimal limiteMensuelle;
    private BigDecimal montantUtiliseCeMois;

    // Statistiques
    private Integer nombreTransactionsAujourdhui;
    /**
     * Integer wrappers, so the counts are null when not provided.
     */
    private Integer nombreTransactionsCeMois;

    // Getters et Setters
    public BigDecimal getSoldeDisponible() {
        return soldeDisponible;
    }

    public void setSoldeDisponible(BigDecimal soldeDisponible) {
        this.soldeDisponible = soldeDisponible;
    }

    public BigDecimal getSoldeEnAttente() {
        return soldeEnAttente;
    }

    public void setSoldeEnAttente(BigDecimal soldeEnAttente) {
        this.soldeEnAttente = soldeEnAttente;
    }

    public BigDecimal getSoldeTotal() {
        return soldeTotal;
    }

    public void setSoldeTotal(BigDecimal soldeTotal) {
        this.soldeTotal = soldeTotal;
    }

    public String getDevise() {
        return devise;
    }

    public void setDevise(String devise) {
        this.devise = devise;
    }

    public String getNumeroWallet() {
        return numeroWallet;
    }

    public void setNumeroWallet(String numeroWallet) {
        this.numeroWallet = numeroWallet;
    }

    public String getNomBusiness() {
        return nomBusiness;
    }

    public void setNomBusiness(String nomBusiness) {
        this.nomBusiness = nomBusiness;
    }

    public LocalDateTime getDateDerniereMiseAJour() {
        return dateDerniereMiseAJour;
    }

    public void setDateDerniereMiseAJour(LocalDateTime dateDerniereMiseAJour) {
        this.dateDerniereMiseAJour = dateDerniereMiseAJour;
    }

    public LocalDateTime getDateDerniereSynchronisation() {
        return dateDerniereSynchronisation;
    }

    public void setDateDerniereSynchronisation(LocalDateTime dateDerniereSynchronisation) {
        this.dateDerniereSynchronisation = dateDerniereSynchronisation;
    }

    public String getStatutWallet() {
        return statutWallet;
    }

    public void setStatutWallet(String statutWallet) {
        this.statutWallet = statutWallet;
    }

    public BigDecimal getLimiteQuotidienne() {
        return limiteQuotidienne;
    }

    public void setLimiteQuotidienne(BigDecimal limiteQuotidienne) {
        this.limiteQuotidienne = limiteQuotidienne;
    }

    public BigDecimal getMontantUtiliseAujourdhui() {
        return montantUtiliseAujourdhui;
    }

    public void setMontantUtiliseAujourdhui(BigDecimal montantUtiliseAujourdhui) {
        this.montantUtiliseAujourdhui = montantUtiliseAujourdhui;
    }

    public BigDecimal getLimiteMensuelle() {
        return limiteMensuelle;
    }

    public void setLimiteMensuelle(BigDecimal limiteMensuelle) {
        this.limiteMensuelle = limiteMensuelle;
    }

    public BigDecimal getMontantUtiliseCeMois() {
        return montantUtiliseCeMois;
    }

    public void setMontantUtiliseCeMois(BigDecimal montantUtiliseCeMois) {
        this.montantUtiliseCeMois = montantUtiliseCeMois;
    }

    public Integer getNombreTransactionsAujourdhui() {
        return nombreTransactionsAujourdhui;
    }

    public void setNombreTransactionsAujourdhui(Integer nombreTransactionsAujourdhui) {
        this.nombreTransactionsAujourdhui = nombreTransactionsAujourdhui;
    }

    public Integer getNombreTransactionsCeMois() {
        return nombreTransactionsCeMois;
    }

    public void setNombreTransactionsCeMois(Integer nombreTransactionsCeMois) {
        this.nombreTransactionsCeMois = nombreTransactionsCeMois;
    }

    /**
     * Retourne le solde disponible formaté
     */
    public String getSoldeDisponibleFormate() {
        // A missing balance shows as "0 FCFA" instead of failing on doubleValue.
        if (soldeDisponible == null)
            return "0 FCFA";
        // The balance is converted to double, then rounded half up to whole units with no grouping
        // separator, e.g. 12500.5 gives "12501 FCFA".
        return String.format("%.0f FCFA", soldeDisponible.doubleValue());
    }

    /**
     * Retourne le solde total formaté
     */
    public String getSoldeTotalFormate() {
        // Same rules as the available balance: null gives "0 FCFA".
        if (soldeTotal == null)
            return "0 FCFA";
        // Whole units without grouping, e.g. 1234567 gives "1234567 FCFA".
        return String.format("%.0f FCFA", soldeTotal.doubleValue());
    }

    /**
     * Vérifie si le wallet est actif
     */
    public boolean isWalletActif() {
        // Calling equals on the literal avoids a NullPointerException when the status is unset.
        return "ACTIVE".equals(statutWallet);
    }
}
