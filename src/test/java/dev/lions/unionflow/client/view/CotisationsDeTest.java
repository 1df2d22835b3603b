/*
 * Builds the three contributions and the statistics map shared by the contribution page tests: one
 * 40 days overdue, one fully paid this month by transfer, one still waiting and due in 20 days.
 * Tests refer to rows and members through the fixed UUID constants.
 */
package dev.lions.unionflow.client.view;

import dev.lions.unionflow.client.dto.CotisationDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Les cotisations des tests des pages de cotisations. */
class CotisationsDeTest {

  static final UUID C1 = UUID.fromString("00000000-0000-0000-0000-0000000000c1");
  static final UUID C2 = UUID.fromString("00000000-0000-0000-0000-0000000000c2");
  static final UUID C3 = UUID.fromString("00000000-0000-0000-0000-0000000000c3");
  static final UUID M1 = UUID.fromString("00000000-0000-0000-0000-000000000003");
  static final UUID M2 = UUID.fromString("00000000-0000-0000-0000-000000000101");
  static final UUID M3 = UUID.fromString("00000000-0000-0000-0000-000000000102");
  static final UUID ORG_A = UUID.fromString("00000000-0000-0000-0000-000000000010");
  static final UUID ORG_B = UUID.fromString("00000000-0000-0000-0000-000000000011");

  /** En retard depuis 40 jours, payée ce mois-ci par virement, en attente par Wave */
  static List<CotisationDTO> cotisations() {
    // Wrapped in an ArrayList so the list can be changed, which List.of alone does not allow.
    return new ArrayList<>(List.of(
        cotisation(C1, M1, "Moussa Ndiaye", ORG_A, "MENSUELLE", 5000, 0, "EN_RETARD", null, -40),
        cotisation(C2, M2, "Awa Sow", ORG_A, "ANNUELLE", 60000, 60000, "PAYEE", "VIREMENT", -5),
        cotisation(C3, M3, "Ibrahima Fall", ORG_B, "MENSUELLE", 5000, 0, "EN_ATTENTE", "WAVE_MONEY", 20)));
  }

  static CotisationDTO cotisation(UUID id, UUID membre, String nom, UUID org, String type, int du, int paye,
      String statut, String methode, int echeanceDansJours) {
    CotisationDTO c = new CotisationDTO();
    c.setId(id);
    // substring(34) keeps the last two characters of the 36-character UUID, so C1 gets "REF-c1".
    c.setNumeroReference("REF-" + id.toString().substring(34));
    c.setMembreId(membre);
    c.setNomMembre(nom);
    c.setAssociationId(org);
    c.setNomAssociation(org.equals(ORG_A) ? "Jeunes Entrepreneurs" : "Cooperative du Saloum");
    c.setTypeCotisation(type);
    c.setMontantDu(BigDecimal.valueOf(du));
    c.setMontantPaye(BigDecimal.valueOf(paye));
    c.setStatut(statut);
    c.setMethodePaiement(methode);
    // Due dates are relative to today: -40 makes the row overdue, 20 puts it in the future.
    c.setDateEcheance(LocalDate.now().plusDays(echeanceDansJours));
    // A payment date is set only when something was paid.
    c.setDatePaiement(paye > 0 ? LocalDateTime.now() : null);
    c.setDateCreation(LocalDateTime.now());
    return c;
  }

  static Map<String, Object> statistiques() {
    return Map.of("totalCotisations", 3, "cotisationsPayees", 1, "cotisationsEnRetard", 1, "tauxPaiement", 33.3);
  }
}
