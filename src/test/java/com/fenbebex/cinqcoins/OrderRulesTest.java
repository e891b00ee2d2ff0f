/*
 * Checks the pricing and text rules of Product, ProductOption and Cart on plain objects, without
 * Android. Three helpers build choices, options whose choices are already picked, and products
 * carrying those options. A product's price is its base price plus each picked choice's price. A
 * choice with an empty price adds nothing. The cart's subtotal parses prices with a decimal point
 * even under a French locale. The tests also cover how option text and ids are joined, and the
 * required-option check. Cart.tagProduct marks instruction choices with the entree number that the
 * cart counts.
 */
package com.fenbebex.cinqcoins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

/** The rules that ordering rests on: prices with choices, choice text, required options, tags. */
public class OrderRulesTest {

    /**
     * The id is the lower-cased name, so getUserChoiceId returns for example "creole" for Creole.
     */
    static Choice choice(String name, String price) {
        Choice c = new Choice();
        c.name = name;
        c.id = name.toLowerCase();
        c.price = price;
        return c;
    }

    /**
     * Choices go straight into userChoices as if the user had already picked them in
     * OptionActivity.
     */
    static ProductOption option(String name, boolean required, Choice... picked) {
        ProductOption o = new ProductOption();
        o.name = name;
        o.required = required;
        for (Choice c : picked) o.userChoices.add(c);
        return o;
    }

    static Product product(String price, ProductOption... options) {
        Product p = new Product();
        p.price = price;
        for (ProductOption o : options) p.optionsWithChoices.add(o);
        return p;
    }

    @Test
    public void priceAddsEveryPickedChoiceAndSkipsThoseWithoutPrice() {
        Product p = product("350", option("Sauce", true, choice("Ti-Malice", "25")),
                option("Extras", false, choice("Pikliz", "25"), choice("Avocat", "50"), choice("Note", "")));
        // 350 + 25 + 25 + 50 = 450, and Note, whose price is empty, adds nothing.
        assertEquals("450", p.getPrice());
        assertEquals("350", product("350").getPrice());

        // A phone in French writes decimals with a comma; the price keeps its point.
        Locale locale = Locale.getDefault();
        // The default locale is shared by the whole JVM, so the finally block restores it for the
        // tests that follow.
        Locale.setDefault(Locale.FRANCE);
        try {
            Cart cart = new Cart();
            cart.products.add(product("12.5"));
            assertEquals(12.5, cart.getSubtotal(), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void choiceTextJoinsOptionsAndTheirChoices() {
        Product p = product("350", option("Sauce", true, choice("Creole", "0")),
                option("Extras", false, choice("Pikliz", "25"), choice("Avocat", "50")));
        // Options are separated by ", " and the choices within one option by a bare ",".
        assertEquals("Creole, Pikliz,Avocat", p.getOptionChoiceText());
        assertEquals("creole", p.optionsWithChoices.get(0).getUserChoiceId());
        assertEquals("pikliz,avocat", p.optionsWithChoices.get(1).getUserChoiceId());
        assertTrue(product("100").isNoOptions());
        assertFalse(p.isNoOptions());
    }

    @Test
    public void requiredOptionsMustHaveAChoice() {
        // A required option with no choice fails the check, and an empty optional one does not
        // matter.
        assertFalse(product("350", option("Sauce", true), option("Extras", false)).isRequiredCheckOk());
        assertTrue(product("350", option("Sauce", true, choice("Creole", "0")), option("Extras", false)).isRequiredCheckOk());
    }

    @Test
    public void tagProductNumbersInstructionsByEntree() {
        Cart cart = new Cart();
        Product first = product("350", option("instructions additionnelles", false, choice("sans sel", "")));
        cart.tagProduct(first);
        cart.incrementEntreeCount();
        // This name differs from the first one in case and by its question mark, and both are
        // still tagged as instructions.
        Product second = product("350", option("Instructions Additionnelles?", false, choice("bien cuit", "")),
                option("Sauce", false, choice("Creole", "0")));
        cart.tagProduct(second);
        // Only the instruction choice gains the order number; the Sauce option of the second
        // product keeps its plain text.
        assertEquals("sans sel (commande #1)", first.getOptionChoiceText());
        assertEquals("bien cuit (commande #2), Creole", second.getOptionChoiceText());
        assertEquals(2, cart.products.size());
        // 350 + 350 = 700, because the picked choices have an empty price or a price of 0.
        assertEquals("700", cart.getSubtotalString());
    }
}
