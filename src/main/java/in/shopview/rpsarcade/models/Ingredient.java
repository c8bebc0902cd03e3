/*
 * Pairs an ingredient name with its quantity, both kept as free text so a value such as "2 cups"
 * needs no parsing.
 */
package in.shopview.rpsarcade.models;

public class Ingredient {
    private String ingredient_name;
    private String ingredient_qty;

    /**
     * Leaves both fields null until the setters are called.
     */
    public Ingredient() {
    }

    public Ingredient(String ingredient_name, String ingredient_qty) {
        this.ingredient_name = ingredient_name;
        this.ingredient_qty = ingredient_qty;
    }

    public String getIngredient_name() {
        return ingredient_name;
    }

    public void setIngredient_name(String ingredient_name) {
        this.ingredient_name = ingredient_name;
    }

    public String getIngredient_qty() {
        return ingredient_qty;
    }

    public void setIngredient_qty(String ingredient_qty) {
        this.ingredient_qty = ingredient_qty;
    }
}
