/*
 * Bundles a customer's profile, balance, clip cards and available services. deserializeFromJson
 * parses it with the shared Gson from AppUtils.createGson.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import com.google.gson.reflect.TypeToken;

import api.AppUtils;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class CustomerSummary {
  /**
   * The JSON key "profile" fills this field.
   */
  @SerializedName("profile")
  public Customer customer;

  public CustomerBalance balance;

  public boolean autoPaymentsAllowed;

  public ArrayList<ClipCard> clipcards;

  public ArrayList<Training> availableServices;

  public static CustomerSummary deserializeFromJson(String json) {
    return AppUtils.createGson().fromJson(json, new TypeToken<CustomerSummary>() {
    }.getType());
  }


}
