package dev.lions.unionflow.client.service;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Service de validation centralisé pour l'UnionFlow Client.
 *
 * <p>Modes de validation :
 *
 * <ul>
 *   <li>Validation d'objets complets
 *   <li>Validation de propriétés individuelles
 *   <li>Validation avec groupes spécifiques
 *   <li>Validation d'une valeur isolée
 * </ul>
 */
@ApplicationScoped
public class ValidationService {

    /**
     * Debug output of every violation, with its property path, goes through this logger; the
     * validateValue trace also prints the raw value being checked.
     */
    private static final Logger LOG = Logger.getLogger(ValidationService.class);

    @Inject Validator validator;

    @Inject ErrorHandlerService errorHandler;

    @Inject MetricsService metricsService;

    /**
     * Valide un objet complet selon toutes les annotations.
     *
     * @param object Objet à valider
     * @param <T> Type de l'objet
     * @return Résultat de validation
     */
    public <T> ValidationResult validate(T object) {
        // A null object returns an invalid result carrying a single message instead of reaching
        // the validator, and no validation metric is recorded for it.
        if (object == null) {
            LOG.warn("Tentative de validation d'un objet null");
            ValidationResult result = new ValidationResult();
            result.setValid(false);
            result.addErrorMessage("L'objet à valider est null");
            return result;
        }

        Set<ConstraintViolation<T>> violations = validator.validate(object);
        
        LOG.debugf("Validation de %s : %d violation(s)", object.getClass().getSimpleName(), violations.size());

        ValidationResult result = new ValidationResult();
        // Validity comes only from the violation set, so an empty set gives valid=true with an
        // empty message list.
        result.setValid(violations.isEmpty());

        for (ConstraintViolation<T> violation : violations) {
            // Each message is prefixed with its property path, e.g. "email: must not be blank", so
            // callers can tell fields apart within one flat list.
            String message = violation.getPropertyPath() + ": " + violation.getMessage();
            result.addErrorMessage(message);
            LOG.debugf("Violation: %s", message);
        }

        // Only this overload records metrics, and only when the service was injected; the grouped,
        // property and value variants never report.
        if (this.metricsService != null) {
            this.metricsService.recordValidation(result.isValid());
        }

        return result;
    }

    /**
     * Valide un objet avec des groupes de validation spécifiques.
     *
     * @param object Objet à valider
     * @param groups Groupes de validation
     * @param <T> Type de l'objet
     * @return Résultat de validation
     */
    public <T> ValidationResult validate(T object, Class<?>... groups) {
        // The null handling matches validate(Object), but this path writes no warning to the log.
        if (object == null) {
            ValidationResult result = new ValidationResult();
            result.setValid(false);
            result.addErrorMessage("L'objet à valider est null");
            return result;
        }

        // Only constraints in the given groups are checked; with no groups passed, the validator
        // falls back to the Default group.
        Set<ConstraintViolation<T>> violations = validator.validate(object, groups);

        LOG.debugf("Validation de %s avec groupes : %d violation(s)",
                object.getClass().getSimpleName(), violations.size());

        ValidationResult result = new ValidationResult();
        result.setValid(violations.isEmpty());

        for (ConstraintViolation<T> violation : violations) {
            result.addErrorMessage(violation.getPropertyPath() + ": " + violation.getMessage());
        }

        return result;
    }

    /**
     * Valide un objet et affiche les messages d'erreur si demandé.
     *
     * @param object Objet à valider
     * @param showMessagesToUser Afficher les messages à l'utilisateur
     * @param <T> Type de l'objet
     * @return true si valide
     */
    public <T> boolean validateAndShow(T object, boolean showMessagesToUser) {
        // A null object goes through the null branch of validate, so with showMessagesToUser set
        // the user sees the "est null" warning.
        ValidationResult result = validate(object);

        if (!result.isValid() && showMessagesToUser) {
            // One warning is shown per violation, in the iteration order of the validator's set,
            // which is not guaranteed stable.
            for (String message : result.getErrorMessages()) {
                this.errorHandler.showWarning("Validation", message);
            }
        }

        return result.isValid();
    }

    /**
     * Valide une propriété spécifique d'un objet.
     *
     * @param object Objet contenant la propriété
     * @param propertyName Nom de la propriété à valider
     * @param <T> Type de l'objet
     * @return Résultat de validation
     */
    public <T> ValidationResult validateProperty(T object, String propertyName) {
        // An empty property name is rejected here, but isPropertyValid does not check for it, so
        // the two can disagree on "".
        if (object == null || propertyName == null || propertyName.isEmpty()) {
            ValidationResult result = new ValidationResult();
            result.setValid(false);
            result.addErrorMessage("Paramètres de validation invalides");
            return result;
        }

        Set<ConstraintViolation<T>> violations =
                validator.validateProperty(object, propertyName);

        LOG.debugf("Validation propriété %s.%s : %d violation(s)",
                object.getClass().getSimpleName(), propertyName, violations.size());

        ValidationResult result = new ValidationResult();
        result.setValid(violations.isEmpty());
        // Messages here carry no path prefix, since the property name is stored separately on the
        // result.
        result.setPropertyName(propertyName);

        for (ConstraintViolation<T> violation : violations) {
            result.addErrorMessage(violation.getMessage());
        }

        return result;
    }

    /**
     * Valide une propriété et affiche le premier message d'erreur à l'utilisateur.
     *
     * @param object Objet contenant la propriété
     * @param propertyName Nom de la propriété
     * @param componentId ID du composant (non utilisé)
     * @param <T> Type de l'objet
     * @return true si valide
     */
    public <T> boolean validatePropertyAndShow(T object, String propertyName, String componentId) {
        // Only the first message is shown, using the property name as the summary; componentId is
        // never read.
        ValidationResult result = validateProperty(object, propertyName);

        if (!result.isValid()) {
            String message = result.getFirstErrorMessage();
            if (message != null) {
                this.errorHandler.showWarning(propertyName, message);
            }
        }

        return result.isValid();
    }

    /**
     * Valide une valeur de propriété sans instancier l'objet complet.
     *
     * @param beanType Type de l'objet
     * @param propertyName Nom de la propriété
     * @param value Valeur à valider
     * @param <T> Type de l'objet
     * @return Résultat de validation
     */
    public <T> ValidationResult validateValue(Class<T> beanType, String propertyName, Object value) {
        // No null guards here: beanType is dereferenced for logging, so a null type throws rather
        // than returning an invalid result.
        Set<ConstraintViolation<T>> violations =
                validator.validateValue(beanType, propertyName, value);

        LOG.debugf("Validation valeur %s.%s = %s : %d violation(s)",
                beanType.getSimpleName(), propertyName, value, violations.size());

        ValidationResult result = new ValidationResult();
        result.setValid(violations.isEmpty());
        result.setPropertyName(propertyName);

        for (ConstraintViolation<T> violation : violations) {
            result.addErrorMessage(violation.getMessage());
        }

        return result;
    }

    /**
     * Valide plusieurs objets et retourne un résultat global.
     *
     * @param objects Objets à valider
     * @return Résultat de validation global
     */
    public ValidationResult validateMultiple(Object... objects) {
        // The result starts valid, so an empty argument list yields a valid result with no
        // messages.
        ValidationResult globalResult = new ValidationResult();
        globalResult.setValid(true);

        for (Object object : objects) {
            // Null entries go through validate and add the "est null" message; messages from all
            // objects are merged in argument order.
            ValidationResult result = validate(object);
            if (!result.isValid()) {
                globalResult.setValid(false);
                globalResult.getErrorMessages().addAll(result.getErrorMessages());
            }
        }

        return globalResult;
    }

    /**
     * Vérifie si un objet est valide sans construire les messages.
     *
     * @param object Objet à valider
     * @param <T> Type de l'objet
     * @return true si valide
     */
    public <T> boolean isValid(T object) {
        // A null object counts as invalid, and no messages are built and no metric is recorded.
        return object != null && validator.validate(object).isEmpty();
    }

    /**
     * Vérifie si une propriété est valide.
     *
     * @param object Objet contenant la propriété
     * @param propertyName Nom de la propriété
     * @param <T> Type de l'objet
     * @return true si valide
     */
    public <T> boolean isPropertyValid(T object, String propertyName) {
        return object != null
                && propertyName != null
                && validator.validateProperty(object, propertyName).isEmpty();
    }

    /**
     * Résultat de validation avec détails.
     *
     * <p>Contient le statut de validation et tous les messages d'erreur.
     */
    public static class ValidationResult {
        /**
         * A new result defaults to valid; the service methods always set the flag explicitly.
         */
        private boolean valid = true;
        private List<String> errorMessages = new ArrayList<>();
        private String propertyName;

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public List<String> getErrorMessages() {
            // This returns the live list, and validateMultiple relies on that to append messages
            // directly.
            return errorMessages;
        }

        public void setErrorMessages(List<String> errorMessages) {
            this.errorMessages = errorMessages;
        }

        public void addErrorMessage(String message) {
            this.errorMessages.add(message);
        }

        public String getPropertyName() {
            return propertyName;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }

        /**
         * Retourne le premier message d'erreur.
         *
         * @return Premier message d'erreur ou null
         */
        public String getFirstErrorMessage() {
            return errorMessages.isEmpty() ? null : errorMessages.get(0);
        }

        /**
         * Retourne tous les messages d'erreur sous forme de chaîne.
         *
         * @return Messages concaténés
         */
        public String getAllErrorMessages() {
            return String.join(", ", errorMessages);
        }

        /**
         * Compte le nombre d'erreurs.
         *
         * @return Nombre d'erreurs
         */
        public int getErrorCount() {
            return errorMessages.size();
        }

        /**
         * Indique si le résultat contient des erreurs.
         *
         * @return true si contient des erreurs
         */
        public boolean hasErrors() {
            // This is true when the flag is false even with no messages, or when messages were
            // added to a result still marked valid.
            return !valid || !errorMessages.isEmpty();
        }

        @Override
        public String toString() {
            return "ValidationResult{"
                    + "valid="
                    + valid
                    + ", errorCount="
                    + errorMessages.size()
                    + ", propertyName='"
                    + propertyName
                    + '\''
                    + '}';
        }
    }
}
