package dev.lions.unionflow.client.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.time.Year;
import java.util.regex.Pattern;

/**
 * Validateur pour les numéros de membre UnionFlow Format attendu:
 * M[ANNEE][SEQUENCE] - M: Préfixe fixe - ANNEE: 4 chiffres (2024, 2025, etc.) -
 * SEQUENCE: 3-6 chiffres (001, 0001, 123456)
 */
public class MemberNumberValidator implements ConstraintValidator<ValidMemberNumber, String> {

  /**
   * Accepts 8 to 11 characters after the prefix: four year digits then three to six sequence
   * digits, e.g. "M2024001" or "M2025123456". Lowercase "m" passes because input is upper-cased
   * first.
   */
  private static final Pattern MEMBER_NUMBER_PATTERN = Pattern.compile("^M[0-9]{4}[0-9]{3,6}$");

  @Override
  public void initialize(ValidMemberNumber constraintAnnotation) {
    // Aucune initialisation nécessaire
  }

  @Override
  public boolean isValid(String memberNumber,
      ConstraintValidatorContext context) {
    if (memberNumber == null || memberNumber.trim().isEmpty()) {
      return false;
    }

    // Nettoyer le numéro
    String cleanNumber = memberNumber.trim().toUpperCase();

    // Vérifier le format principal
    if (!MEMBER_NUMBER_PATTERN.matcher(cleanNumber).matches()) {
      return false;
    }

    // Validation supplémentaire de l'année
    try {
      // Characters 1 to 4 are the year; the pattern already guarantees four digits here, so
      // parsing cannot fail in practice.
      int year = Integer.parseInt(cleanNumber.substring(1, 5));
      int currentYear = Year.now().getValue();

      // L'année doit être raisonnable (entre 2020 et année courante + 1)
      if (year < 2020 || year > currentYear + 1) {
        // Replaces the annotation's default message so only the year-range message is reported.
        context.disableDefaultConstraintViolation();
        context
            .buildConstraintViolationWithTemplate(
                "L'année dans le numéro de membre doit être entre 2020 et "
                    + (currentYear + 1))
            .addConstraintViolation();
        return false;
      }
    } catch (NumberFormatException e) {
      return false;
    }

    return true;
  }
}
