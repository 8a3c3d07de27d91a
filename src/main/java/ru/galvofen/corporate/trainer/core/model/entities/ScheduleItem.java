package ru.galvofen.corporate.trainer.core.model.entities;

import java.util.Comparator;

import utils.datetime.DateTime;

/**
 * One entry of the schedule list: working hours ("Plan"), a booking or a service.
 */
public class ScheduleItem {
  /**
   * Orders items by startDate; an item without one counts as equal to any other.
   */
  public static class SortScheduleByDate implements Comparator<ScheduleItem> {
    @Override
    public int compare(ScheduleItem a, ScheduleItem b) {
      if (a == null || b == null || a.startDate == null || b.startDate == null) return 0;
      return a.startDate.compareTo(b.startDate);
    }
  }

  /**
   * DocId
   */
  public String docId;

  /**
   * Type (see Event.Type)
   */
  public String type;

  /**
   * Service (row title)
   */
  public String service;

  /**
   * Customer (row subtitle)
   */
  public String customer;

  /**
   * Status: New, Paid or Debt
   */
  public String status;

  /**
   * StartDate
   */
  public DateTime startDate;

  /**
   * EndDate
   */
  public DateTime endDate;

  public ScheduleItem() {
  }

  /**
   * Row for an event just saved: service lists the names of its services and customer the names
   * of its customers, each joined with ", "; status stays null.
   */
  public ScheduleItem(TrainingEvent event) {
    this.docId = event.docId;
    this.type = event.type;
    this.startDate = event.startDate;
    this.endDate = event.endDate;

    if (event.services != null) {
      StringBuilder services = new StringBuilder();
      for (Training training : event.services) {
        if (services.length() > 0) services.append(", ");
        services.append(training.name);
      }
      this.service = services.toString();
    }

    if (event.customers != null) {
      StringBuilder customers = new StringBuilder();
      for (Customer customer : event.customers) {
        if (customers.length() > 0) customers.append(", ");
        customers.append(customer.getName());
      }
      this.customer = customers.toString();
    }
  }
}
