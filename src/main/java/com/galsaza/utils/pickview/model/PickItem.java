/*
 * Serializable holder of one string value, set in the constructor and read through getValue.
 */
package com.galsaza.utils.pickview.model;

import java.io.Serializable;

public class PickItem implements Serializable {
   private String value;

   public PickItem(String value) {
      this.value = value;
   }

   public String getValue() {
      return this.value;
   }
}
