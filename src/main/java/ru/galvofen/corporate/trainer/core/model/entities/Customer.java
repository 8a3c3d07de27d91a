/*
 * Holds a customer profile and static helpers. getLogin and setLogin keep the login in private
 * shared preferences. deserializeFromJson parses a JSON list, and getName builds a display name
 * from the name parts.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import com.google.gson.Gson;

import ru.galvofen.corporate.trainer.core.App;

public class Customer {
  /**
   * Uid
   */
  public String uid;

  /**
   * Login
   */
  public String login;

  /**
   * LastName
   */
  public String lastName;

  /**
   * FirstName
   */
  public String firstName;

  /**
   * SecondName
   */
  public String secondName;

  /**
   * Cid
   */
  public String cid;

  /**
   * Type
   */
  public String customerType;

  /**
   * BirthdayDate
   */
  public String birthdayDate;

  /**
   * Gender
   */
  public String gender;

  /**
   * GymId
   */
  public String gymId;

  /**
   * HomeAddress
   */
  public String homeAddress;

  /**
   * Email
   */
  public String email;

  /**
   * PhoneNumber
   */
  public String phoneNumber;

  /**
   * PasswordExpirationDate
   */
  public String passwordExpirationDate;

  /**
   * SubscriptionEmail
   */
  public boolean subscriptionEmail;

  /**
   * SubscriptionSms
   */
  public boolean subscriptionSms;

  public String name;

  public Customer() {
  }

  public static String getLogin() {
    // Returns the empty string when no login has been saved.
    return App.appContext.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE).getString("login", "");
  }

  public static void setLogin(String login) {
    // commit writes synchronously, so the login is stored before this method returns.
    App.appContext.getSharedPreferences("ru.galvofen.corporate.shared", Context.MODE_PRIVATE).edit().putString("login", login).commit();
  }


  public static ArrayList<Customer> deserializeFromJson(String json) {
    ArrayList<Customer> items = new Gson().fromJson(json, new TypeToken<ArrayList<Customer>>() {
    }.getType());
    // Gson returns null for empty input, so callers get an empty list instead.
    if (items == null) return new ArrayList<>();
    return items;
  }

  /**
   * Builds "last first second", skipping empty parts and leaving the name field unread. With
   * lastName "Ivanov", firstName "Ivan" and secondName null, it gives "Ivanov Ivan". With an empty
   * lastName, the result starts with a space, as in " Ivan".
   */
  public String getName() {

    String text = "";
    if (!TextUtils.isEmpty(this.lastName)) text += this.lastName;
    if (!TextUtils.isEmpty(this.firstName)) text += " " + this.firstName;
    if (!TextUtils.isEmpty(this.secondName)) text += " " + this.secondName;
    return text;
  }
}
