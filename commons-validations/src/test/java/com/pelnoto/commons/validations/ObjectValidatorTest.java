/*
 * Checks ObjectValidator with the built-in NotNull and Min constraints and with a custom Even
 * constraint on Order's fields. EvenValidator replaces the constraint's default message through
 * ObjectValidator.setErrorMessage, so the reported text can carry the rejected value. violations
 * turns each violation into "path message" and collects them into a set, so tests compare without
 * regard to order.
 */
package com.pelnoto.commons.validations;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;
import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.validation.Constraint;
import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.Payload;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.junit.jupiter.api.Test;

class ObjectValidatorTest {

    @Target(FIELD)
    @Retention(RUNTIME)
    @Constraint(validatedBy = EvenValidator.class)
    @interface Even {
        /**
         * Never appears in the expected output, because EvenValidator always sets its own message
         * when it rejects a value.
         */
        String message() default "default message";

        Class<?>[] groups() default {};

        Class<? extends Payload>[] payload() default {};
    }

    public static class EvenValidator implements ConstraintValidator<Even, Integer> {
        @Override
        public boolean isValid(Integer value, ConstraintValidatorContext context) {
            // Example: 3 % 2 is 1, so the value is rejected with the message "must be even, got
            // 3"; 2 passes with no message.
            if (value % 2 == 0) {
                return true;
            }
            ObjectValidator.setErrorMessage(context, "must be even, got " + value);
            return false;
        }
    }

    @AllArgsConstructor
    static class Order {
        @NotNull
        private String name;
        @Min(1)
        private int quantity;
        @Even
        private int pairs;
    }

    /**
     * The property path prints as the bare field name, which gives strings such as "pairs must be
     * even, got 3".
     */
    private static Set<String> violations(Order order) {
        return new ObjectValidator().validate(order).stream()
                .map(v -> v.getPropertyPath() + " " + v.getMessage()).collect(Collectors.toSet());
    }

    @Test
    void reportsOneViolationPerBrokenConstraint() {
        assertEquals(Set.of(), violations(new Order("shoes", 1, 2)));
        // Two broken fields give exactly two violations; pairs of 2 is even and adds none.
        assertEquals(Set.of("name must not be null", "quantity must be greater than or equal to 1"), violations(new Order(null, 0, 2)));
    }

    @Test
    void callerValidatorSetsItsOwnMessage() {
        assertEquals(Set.of("pairs must be even, got 3"), violations(new Order("shoes", 1, 3)));
    }
}
