/*
 * Lazily created singleton holding six fixed arrays of sample text and one Random; each picker
 * returns an element chosen uniformly from its array. The constructor fills every array, so any
 * instance from getInstance() is ready to use. DebugUtils and DevelopmentPresenter's load thread
 * draw words and sentences from it, the latter off the main thread.
 */
package com.selbetia.pos.ui.development;

import android.annotation.SuppressLint;

import java.util.Random;

/**
 * Singleton supplying random sample text for this development package.
 */
public final class RandomTextProvider {

    /**
     * Null until the first getInstance() call creates it.
     */
    private static RandomTextProvider instance;

    /**
     * One generator is shared by every picker; java.util.Random may be called from several
     * threads.
     */
    private Random random;

    private String[] words;
    private String[] companies;
    private String[] logMessages;
    private String[] titles;
    private String[] orderSummaries;
    private String[] loremSentences;


    public static RandomTextProvider getInstance(){
        if (instance == null){
            // The outer check skips locking once the instance exists, and the inner one, under the
            // class lock, stops two threads that both saw null from each creating an instance.
            synchronized (RandomTextProvider.class) {
                if (instance == null) {
                    instance = new RandomTextProvider();
                }
            }
        }
        return instance;
    }


    /**
     * Return a single word having some meaning behind it.
     */
    public String randomWord(){
        // nextInt(n) returns 0 to n-1, so the index always fits; with 33 words it is 0 to 32.
        // Adding entries widens the range with no other change, but an empty array would make
        // nextInt throw.
        int index = random.nextInt(words.length);
        return words[index];
    }


    /**
     * Return a random company name from a list of 22 companies.
     */
    public String randomCompany(){
        // With 22 companies the index ranges over 0 to 21.
        int index = random.nextInt(companies.length);
        return companies[index];
    }


    public String randomLogMessage(){
        // The array has 19 messages, so the index ranges over 0 to 18.
        int index = random.nextInt(logMessages.length);
        return logMessages[index];
    }


    /**
     * Return a random title from a list of 18 titles.
     */
    public String randomTitle(){
        // With 18 titles the index ranges over 0 to 17.
        int index = random.nextInt(titles.length);
        return titles[index];
    }


    /**
     * Return a random order summary from a list of 17 summary items.
     */
    public String randomOrderSummary() {
        // With 17 summaries the index ranges over 0 to 16.
        int index = random.nextInt(orderSummaries.length);
        return orderSummaries[index];
    }


    public String randomLorem(){
        // Picks one of 17 sentences; the load thread calls this twice per one-second pass.
        int index = random.nextInt(loremSentences.length);
        return loremSentences[index];
    }


    /**
     * Private so that getInstance() is the only way to get an instance.
     */
    private RandomTextProvider() {
        initRandom();
    }


    private void initRandom(){
        // Created without a seed, so the picks differ from run to run.
        random = new Random();
        initWordArrays();
    }


    /**
     * The annotation keeps Android Lint from flagging the made-up or unusual words in these
     * literals as typos.
     */
    @SuppressLint("Typos")
    private void initWordArrays(){
        // 33 entries, roughly one or two per letter of the alphabet in order.
        words = new String[]{"Anagram", "Billy Goat", "Cough Syrup", "Captain Kirk", "Delta Force",
                "Endocrine", "Eagle", "Filibuster", "Gorilla", "Hedgehog",
                "Intelligent", "Juliett", "Klingons", "Lima Beans", "Master Sword",
                "Mega Buster", "Missing No", "Ninja", "Neanderthal", "Orbital",
                "Optimus Prime", "Porcupine", "Payload", "Quixote", "Reconnaissance",
                "Sierra Nevada", "Tropical", "Ultima", "Victory", "Whiskey",
                "Xylophone", "Yes Man", "Ziggurat"};

        // 22 entries, matching the count in randomCompany()'s comment.
        companies = new String[]{"Accufarm", "Accidency", "Ace Pet Styling", "Adrenalize", "Adventure Camping",
                "Agriox", "Apex Financial", "Astro Coffee", "Ben's Fishery", "Beyond Sleep",
                "Bionic Designs", "Jumbo Burgers", "Kablooey", "Care Corp", "Coffee Guild",
                "Donut Paradise", "Dream Mountain", "Earth Matrix", "eBurgers", "Equicom",
                "ExoPortal", "Film at Eleven"};

        // 19 entries, several of which reuse entries from the words array.
        logMessages = new String[]{"User mentioned an Anagram", "Manager override at Bakery Station",
                "Customer pre-ordered Cough Syrup", "Captain Kirk was spotted in Aisle 12", "Chuck Norris starred in Delta Force",
                "Doctor Brandt is a specialist in the Endocrine system", "The Eagle has landed", "Government shutdown initiated. Cause: Filibuster",
                "Critical Error. Code: Gorilla", "Employee logged in with job type: Hedgehog",
                "User password reset to: Intelligent", "Printer Error. Cause: Klingons", "Lima Beans are cooked and ready to eat",
                "Rogue Ninja detected in Sector Alpha", "Job title changed to: Optimus Prime", "Sync Error on system version: Porcupine",
                "Reconnaissance", "New OS version available: Sierra Nevada", "New Payment Gateway available: Yes Man"};

        titles = new String[]{ "The Hidden Mystery Behind Biomedical Engineering",
                "Five Ways Biomedical Engineering Will Help You Get More Business",
                "How To Win Buyers And Influence Sales with Nanotechnology",
                "A Surprising Tool To Help You Improve Nanotechnology",
                "Clear And Unbiased Facts About Nanotechnology (Without All the Hype)",
                "How To Win Clients And Influence Markets with Graphic Design",
                "Three Ways You Can Reinvent Graphic Design Without Looking Like An Amateur",
                "How To Start Graphic Design With Less Than $100",
                "Sick And Tired Of Doing Chemical Engineering The Old Way? Read This",
                "Want More Money? Start Training to Become a Chemical Engineer Today",
                "Why Most People Will Never Become Great Research Scientists",
                "Best 50 Tips For Research Scientists",
                "The Ultimate Guide To Quantum Mechanics",
                "Quantum Mechanics? It's Easy If You Do It Smart",
                "What Everyone Must Know About Calculus",
                "JAX Science Festival raises $20,000 in Scholarships",
                "Student Exhibit Demonstrates Van Deer Waals Forces using Geckos",
                "Potato Battery Exhibit Starts a v6 Car Engine with only 10 Potatoes"};

        // 17 entries, matching the count in randomOrderSummary()'s comment.
        orderSummaries = new String[]{"Best Selling Item: Artichoke",
                "Most Favored Item: Arugula",
                "Highest Volume Product: Asparagus",
                "Most Used Ingredient in Burritos: Black Beans",
                "Top Selling Item through Portal: Potato",
                "Number One Best Seller: Turkey Sandwich",
                "Most Requested Food: Honey Nut Cheerios",
                "Top Selling Wine: Chianti",
                "Top Selling Liquor: Whiskey",
                "Most Expensive Item Sold: 1-ounce Anti-Matter",
                "Most Frequently Removed Item from Cart: Snozzberries",
                "Most Frequently Applied Discount: $5 Doll Hair Burger Tuesdays",
                "Least Sold Item: Ultra Rare Pet Rock",
                "Lowest Volume Product: Mondo Mango Burger",
                "Employee that Logged in the Most: Colonel Mustard",
                "Employee that Clocked Out the Most: Mrs. Peacock",
                "Highest Volume Register: The Library with the Candlestick"
                };

        // 17 sentences of placeholder Latin, none with a trailing period.
        loremSentences = new String[] { "Lorem ipsum dolor sit amet, consectetur adipiscing elit",
                "Aliquam cursus sit amet tellus eu ultrices",
                "Fusce dapibus sapien quis tortor congue gravida vitae urna",
                "Cras condimentum enim id quam elementum mollis",
                "Morbi ac nunc eget erat varius feugiat",
                "Cras non risus accumsan, semper sem a, efficitur lorem",
                "Cras mollis tellus vitae venenatis posuere",
                "Nam fringilla leo nec dui gravida, eget rutrum ex consequat",
                "In maximus leo eu elit tempus porta eget sit amet quam",
                "Quisque rhoncus rutrum magna",
                "Nunc imperdiet a nulla id ultricies",
                "Suspendisse potenti",
                "In hac habitasse platea dictumst",
                "Duis fringilla hendrerit mi eget hendrerit",
                "Fusce eget tempor ligula",
                "Nulla facilisi",
                "In sit amet tortor ante"};

    }

}
