package dev.lions.unionflow.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lions.unionflow.client.dto.MembreDTO;
import dev.lions.unionflow.client.validation.MemberNumberValidator;
import dev.lions.unionflow.client.validation.PhoneNumberValidator;
import dev.lions.unionflow.server.api.dto.membre.MembreSearchCriteria;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;

import org.junit.jupiter.api.Test;

/** Règles des critères de recherche des membres et des deux validateurs. */
class ReglesMembresTest {

  @Test
  void sanitizeNettoieLesTextesEtRemetLesBornesDansLOrdre() {
    MembreSearchCriteria c = MembreSearchCriteria.builder().query("  Diop ").ville("   ").statut("ACTIF")
        .ageMin(60).ageMax(30).dateAdhesionMin(LocalDate.of(2025, 1, 1)).dateAdhesionMax(LocalDate.of(2024, 1, 1))
        .build();
    c.sanitize();
    assertEquals("Diop", c.getQuery());
    assertNull(c.getVille());
    assertEquals(30, c.getAgeMin());
    assertEquals(60, c.getAgeMax());
    assertEquals(LocalDate.of(2024, 1, 1), c.getDateAdhesionMin());
    assertEquals("texte : Diop, statut : ACTIF, âge min : 30, âge max : 60, adhésion depuis : 2024-01-01, "
        + "adhésion jusqu'au : 2025-01-01", c.getDescription());
    assertEquals("aucun critère", MembreSearchCriteria.builder().build().getDescription());
  }

  @Test
  void correspondFiltreVilleProfessionAgeEtAdhesion() {
    MembreDTO m = new MembreDTO();
    m.setVille("Kaolack");
    m.setProfession("Commerçant");
    m.setDateNaissance(LocalDate.now().minusYears(40));
    m.setDateInscription(LocalDateTime.of(2024, 6, 17, 10, 0));
    assertTrue(MembreSearchCriteria.builder().ville("kao").profession("comm").ageMin(40).ageMax(40)
        .dateAdhesionMin(LocalDate.of(2024, 6, 17)).dateAdhesionMax(LocalDate.of(2024, 6, 17)).build().correspond(m));
    assertFalse(MembreSearchCriteria.builder().ville("Dakar").build().correspond(m));
    assertFalse(MembreSearchCriteria.builder().ageMin(41).build().correspond(m));
    assertFalse(MembreSearchCriteria.builder().dateAdhesionMin(LocalDate.of(2025, 1, 1)).build().correspond(m));
    assertFalse(MembreSearchCriteria.builder().ageMax(50).build().correspond(new MembreDTO()));
  }

  @Test
  void numeroDeMembreEtTelephone() {
    MemberNumberValidator numero = new MemberNumberValidator();
    assertTrue(numero.isValid("m2024001", null));
    assertFalse(numero.isValid("M24001", null));
    assertFalse(numero.isValid(" ", null));
    assertFalse(numero.isValid(null, null));
    PhoneNumberValidator telephone = new PhoneNumberValidator();
    assertTrue(telephone.isValid("+221 77 123 45 67", null));
    assertFalse(telephone.isValid("12-34", null));
    assertTrue(telephone.isValid("", null));
    assertTrue(telephone.isValid(null, null));
  }

  @Test
  void anneeDuNumeroHorsPeriodeRefuseeAvecSonMessage() {
    jakarta.validation.ConstraintValidatorContext ctx =
        org.mockito.Mockito.mock(jakarta.validation.ConstraintValidatorContext.class, org.mockito.Mockito.RETURNS_DEEP_STUBS);
    assertTrue(new MemberNumberValidator().isValid("M" + Year.now() + "001", ctx));
    assertFalse(new MemberNumberValidator().isValid("M2019001", ctx));
    org.mockito.Mockito.verify(ctx).buildConstraintViolationWithTemplate(
        "L'année dans le numéro de membre doit être entre 2020 et " + (Year.now().getValue() + 1));
  }
}
