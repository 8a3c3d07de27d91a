package ru.galvofen.corporate.trainer.core.model.entities;

import java.util.ArrayList;

/**
 * A booking or service with its gym, room, customers and services.
 */
public class TrainingEvent extends Event {
  /**
   * DocId; null for an event not saved yet
   */
  public String docId;

  /**
   * GymId
   */
  public String gymId;

  /**
   * Gym (only uid is read)
   */
  public SimpleData gym;

  /**
   * Room
   */
  public Room room;

  /**
   * Customers
   */
  public ArrayList<Customer> customers;

  /**
   * Services
   */
  public ArrayList<Training> services;

  /**
   * Rating
   */
  public int rating;

  /**
   * UrlZoom
   */
  public String urlZoom;

  public TrainingEvent() {
  }

  /**
   * Copies every field except docId: a copy is a new booking, and the server gives it its own
   * docId when it is saved.
   */
  public TrainingEvent(TrainingEvent event) {
    this.title = event.title;
    this.description = event.description;
    this.startDate = event.startDate;
    this.endDate = event.endDate;
    this.type = event.type;
    this.canUpdateDate = event.canUpdateDate;
    this.canUpdateService = event.canUpdateService;
    this.canUpdateRoom = event.canUpdateRoom;
    this.canUpdateRating = event.canUpdateRating;
    this.canUpdateGym = event.canUpdateGym;
    this.canUpdateCustomer = event.canUpdateCustomer;

    this.gymId = event.gymId;
    this.gym = event.gym;
    this.room = event.room;
    this.customers = event.customers;
    this.services = event.services;
    this.rating = event.rating;
    this.urlZoom = event.urlZoom;
  }
}
