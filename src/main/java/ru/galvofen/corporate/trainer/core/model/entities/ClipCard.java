/*
 * Describes a clip card: its identity, validity dates, status, price fields, the gyms it opens and
 * its entries. Each entry is a gift type with counts, a trainer category and an assortment of
 * items.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import java.util.ArrayList;
import java.util.List;

import utils.datetime.DateTime;

public class ClipCard {
  public enum EGiftType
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

  /**
   * Each status carries a Russian display text in status, set by the constructor.
   */
  public enum ECardStatus
  {
    NoStatus("Неопределенный"),
    ActiveFuture("Активен с будущей даты"),
    Active("Активен"),
    Frozen("Заморожен"),
    Blocked("Заблокирован"),
    New("Новый"),
    Expired("Закончился срок действия"),
    AwaitingPayment("Ожидает оплаты"),
    OwnerChanged("Карта передана другому лицу");

    ECardStatus(String status){
      this.status = status;
    }

    public String status;
  }

  public class AssortmentItem
  {
    public String name;
    public int duration;
  }

  /**
   * Holds one entry of the card: a gift type together with its usage counts, duration and the
   * items it covers.
   */
  public class CardEntry
  {
    public EGiftType type;
    public EmployeeCategory trainerCategory;
    public String name;
    /**
     * An Integer, unlike the other counts, so it can be null when the value is absent.
     */
    public Integer remainingCount;
    public int count;
    public int totalCount;
    public int duration;
    /**
     * Starts as an empty list when an entry is built by its constructor.
     */
    public List<AssortmentItem> assortment = new ArrayList<AssortmentItem>();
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

  /**
   * Lists the gyms the card opens, each with its access type.
   */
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
  public ECardStatus status;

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
  public float remainingPayment;

  /**
   * Entries
   */
  public ArrayList<CardEntry> entries;

}
