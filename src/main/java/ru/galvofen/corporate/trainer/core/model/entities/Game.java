/*
 * Describes a game or competition: its date, place and time strings, its registration window,
 * activity and mode flags, and its allowed ages, sexes and categories. Each category records its
 * own sex, age range and the customer's registration and approval.
 */
package ru.galvofen.corporate.trainer.core.model.entities;

import java.util.ArrayList;

import utils.datetime.DateTime;

public class Game {
  /**
   * Only a name for each allowed sex.
   */
  public class GameSex
  {
    public String name;
  }

  /**
   * One allowed age range, with minAge and maxAge as given by the server.
   */
  public class GameAge
  {
    /**
     * MinAge
     */
    public int minAge;

    /**
     * MaxAge
     */
    public int maxAge;
  }

  /**
   * Registered and approved are per-category flags, separate from the game's own canRegister.
   */
  public class GameCategory
  {
    /**
     * Id
     */
    public String id;

    /**
     * Name
     */
    public String name;

    /**
     * Sex
     */
    public String sex;

    /**
     * AgeMin
     */
    public int ageMin;

    /**
     * AgeMax
     */
    public int ageMax;

    /**
     * Registered
     */
    public boolean registered;

    /**
     * Approved
     */
    public boolean approved;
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
     * Specification
     */
    public String specification;

    /**
     * CityId
     */
    public String cityId;

    /**
     * GameDate
     */
    public DateTime gameDate;

    /**
     * IsActive
     */
    public boolean isActive;

    /**
     * CanRegister
     */
    public boolean canRegister;

    /**
     * IsInfo
     */
    public boolean isInfo;

    /**
     * IsTeam
     */
    public boolean isTeam;

    /**
     * IsOnline
     */
    public boolean isOnline;

    /**
     * GamePlace
     */
    public String gamePlace;

    /**
     * GameStartTime
     */
    public String gameStartTime;

    /**
     * GameEndTime
     */
    public String gameEndTime;

    /**
     * RegStartTime
     */
    public String regStartTime;

    /**
     * RegEndTime
     */
    public String regEndTime;

    /**
     * AgeList
     */
    public ArrayList<GameAge> ageList;

    /**
     * SexList
     */
    public ArrayList<GameSex> sexList;

    /**
     * Categories
     */
    public ArrayList<GameCategory> categories;

}
