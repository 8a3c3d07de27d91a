/*
 * Describes a customer's card: its dates, status, price fields, accessible gyms and gift entries.
 * isActual tells whether the card still counts as current.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import java.util.ArrayList;

import utils.datetime.DateTime;

public class CustomerCard {
  public enum GiftType
  {
    Undefined,
    Access,
    Discount,
    PresentCc,
    PresentAc,
    Present,
    Bonus,
    Day,
    Freez,
    DiscountFuture,
    ClipCard,
    GuestVisit

  }

  public enum CardStatus
  {
    NoStatus,
    Active,
    ActiveFuture,
    Frozen,
    Blocked,
    New,
    Expired,
    AwaitingPayment,
    OwnerChanged
  }

  public class AssortmentItem
  {
    public String id;
    public String name;
    public int duration;
  }

  public class CardEntry
  {
    public GiftType type;
    /**
     * Defaults to the string "Undefined" when an entry is built by its constructor.
     */
    public String trainerCategory = "Undefined";
    public String name;
    public String id;
    /**
     * A primitive here, so an absent value reads as 0.
     */
    public int remainingCount;
    public int count;
    public int totalCount;
    public int duration;
    public ArrayList<AssortmentItem> assortment = new ArrayList<>();
  }

  /**
   * Id
   */
  public String id;

  /**
   * Name
   */
  public String name;

  /**
   * Duration
   */
  public int duration;

  public ArrayList<GymAccess> availableGyms;

  /**
   * StartDate
   */
  public DateTime startDate;

  /**
   * EndDate
   */
  public DateTime endDate;

  /**
   * Status
   */
  public CardStatus status;

  /**
   * PriceId
   */
  public String priceId;

  /**
   * CustomerPrice
   */
  public float customerPrice;

  /**
   * RemainingPayment
   */
  public double remainingPayment;

  /**
   * Entries
   */
  public ArrayList<CardEntry> entries;

  /**
   * Is Actual
   */
  public boolean isActual () {
    // Only Active, New and Frozen count as actual. ActiveFuture, Expired, Blocked and every other
    // status return false, as does a null status.
    return this.status == CardStatus.Active || this.status == CardStatus.New || this.status == CardStatus.Frozen;
  }

}
