/*
 * A static text table. Every field is public and static: the string fields of the first group
 * start as empty strings, while the arrays and the fields set by initLabels start as null. The
 * static block at the end fills them all by calling initStrings, which calls initLabels as its
 * last step. Many arrays are built from other fields, or are the same object as another field, so
 * the order of assignments matters. initCharacterSelectTexts and initArrays later swap in a second
 * set of character-select texts.
 */
package app.battle;

import app.ui.text.style.Color;

// Localized UI text table: labels, messages and option lists shown across the game screens.
public class UiStrings {

    /**
     * Replaces characterNames and classDescriptions, which initStrings also assigns. Whichever of
     * the two methods runs last decides what both fields hold. Here characterNames has nine
     * entries but classDescriptions has only five, so the two arrays cannot be indexed together
     * past index 4.
     */
    public static void initCharacterSelectTexts() {
        // A new array on every call. classNames still points at whatever array it held before, so
        // after calling this method on its own, classNames and characterNames differ until
        // initArrays or initLabels reassigns classNames.
        characterNames = new String[] { "Sora", "Inuzuka", "Yamato", "Karu", "Kikunojou", "Kuranai", "Haruna", "Tamanaka", "Yakomo" };
        // One entry per class, in the order Thunder, Earth, Water, Fire, Wind. This matches
        // chakraNatureNames, so index i in both arrays refers to the same nature.
        classDescriptions = new String[] { "Class: Sword\nType: Melee\nChakra Nature: Thunder\nDifficulty: Hard\nSensei: Hatake Kakashi",
                "Class: Shuriken\nType: Range\nChakra Nature: Earth\nDifficulty: Easy\nSensei: Sarutobi Asuma",
                "Class: Wand\nType: Range\nChakra Nature: Water\nDifficulty: Hard\nSensei: Yuhi Kurenai",
                "Class: Scimitar\nType: Range\nChakra Nature: Fire\nDifficulty: Medium\nSensei: Maito Gai",
                "L\u1edbp: Dagger\nType: Melee\nChakra Nature: Wind\nDifficulty: Medium\nSensei: Umino Iruka" };
    }

    /**
     * Fills every text field and option array. The static block at the end of the class calls it
     * once, after all field initializers have run. Calling it again is allowed: it assigns the
     * same texts again, and every array field gets a new array object. Arrays built from scalar
     * labels take the label values that hold at that moment.
     */
    public static void initStrings() {
        // Assignments run top to bottom, and later array and alias steps read some of these
        // fields, so a text moved below its first reader would be copied while it was still empty.
        loadingText = "Loading:";
        lostConnectionMessage = "Lost connection to server.";
        serverLabel = "Server";
        remindLabel = "Remind";
        confirmLabel = "Confirm";
        listLabel = "List";
        // Three lines split at the embedded \n; every line except the last ends with a space
        // before the break.
        gameTitle = "Could not connect to the server. \nYour internet connection is having problems or \nthe server is down.";
        receiveLabel = "You receive";
        messageTitle = "Message";
        emptyLabel = "Select the news to display in General:";
        defaultLabel = "Default";
        autoScrollLabel = "Automatic scrolling.";
        cancelAutoScrollLabel = "Cancel automatic scrolling.";
        inventoryShort = "Inventory";
        useLabel = "Use";
        throwLabel = "Throw";
        dismantleLabel = "Dismantle";
        sortLabel = "Sort";
        cancelShort = "Cancel";
        classLabel = "Class";
        rewardShort = "Reward";
        replyLabel = "Reply";
        deleteLabel = "Delete";
        mailboxTitle = "Mailbox";
        mailSendLabel = "Send mail";
        relationshipLabel = "Relationship";
        missionTitle = "Mission";
        clanLabel = "Clan";
        friendsTitle = "Friends";
        goodbyeButton = "Goodbye";
        equipmentLabel = "Equipment";
        viewLabel = "View";
        chooseClothesPrompt = "Choose the clothes type";
        autoLabel = "Auto";
        findWayLabel = "Find the way";
        createCharacterLabel = "Create character";
        // This message and rollTwoStarsMessage and rollThreeStarsMessage below differ only in the
        // star count: 1, 2 or 3.
        rollTypeMessage = "When you roll the same type it will increase the reward by 1 star";
        loginButton = "Login";
        rankBundleLabel = "Rank bundle";
        rollTwoStarsMessage = "When you roll the same type it will increase the reward by 2 stars";
        rollThreeStarsMessage = "When you roll the same type it will increase the reward by 3 stars";
        eventLabel = "Event";
        informationTitle = "Information";
        viewLowercaseLabel = "view";
        createButtonLabel = "Create";
        returnLabel = "Return";
        characterNameLabel = "Character's name";
        levelLabelCaps = "Level";
        wishLabel = "Verification code:";
        otherCodeLabel = "Other code";
        changePasswordLabel = "Change the password";
        oldPasswordLabel = "Old password:";
        newPasswordLabel = "New password:";
        selectChakraNatureLabel = "Select Chakra Nature";
        weaponLabel = "Weapon";
        externalLabel = "External";
        priceLabel = "Price:";
        characterLabel = "Character";
        sellLabel = "Sell";
        buyLabel = "Buy";
        quantityLabel = "Quantity:";
        rewardLabel = "Total:";
        availableLabel = "Available:";
        orTantoLabel = "Or Tanto";
        // These ten slot labels, headband through shinobi bag, feed equipmentSlots, weaponSlots,
        // allEquipmentSlots, armorSlots and accessorySlots further down, so they must stay above
        // those arrays.
        headbandLabel = "Headband";
        clothesText = "Clothes";
        gloveText = "Glove";
        pantsText = "Pants";
        shoesText = "Shoes";
        // Same text as weaponLabel but a separate field; the slot arrays read only this one, so
        // changing weaponLabel leaves them as they are.
        weaponSlotLabel = "Weapon";
        ropeText = "Rope";
        ironClawText = "Iron claw";
        fluteText = "Flute";
        shinobiBagText = "Shinobi bag";
        // Read by specialItemSlots in the order pet, secret scroll, cloak, talisman, which differs
        // from the order they are assigned here.
        petLabel = "Pet";
        cloakLabel = "Cloak";
        secretScrollLabel = "Secret scroll";
        explosionTalismanLabel = "Explosion Talisman";
        chooseAccessoryTypeLabel = "Select the type of accessory";
        notEnoughLabel = "Not enough";
        cannotSellEnhancedMessage = "Can not sell enhanced equipment.";
        cannotRecoverSoldMessage = "Can not recover after sold out. Do you agree to sell this item?";
        agreeLabel = "Agree";
        useLockedMessage = "Equipment after use will be locked. Would you agree to use it?";
        storeLabel = "Store";
        takeOutLabel = "Take out";
        chakraNatureTitle = "Chakra Nature";
        itemBoxLabel = "Item Box";
        cellsUsedLabel = "Cells used:";
        putStoneEquipmentMessage = "Put in the stone and equipment";
        // Texts that start with "- " are list entries. silverCostLabel and lockedSilverCostLabel
        // end with a space so that an amount can follow directly; successRateLabel ends at its
        // colon with no space.
        successRateLabel = "- Success rate:";
        silverCostLabel = "- Silver cost: ";
        lockedSilverCostLabel = "- Locked silver cost: ";
        silverLabel = "Silver";
        putExplosionCrystalMessage = "Put in Explosion Talisman and crystal";
        chooseMethodLabel = "Choose method:";
        putEnhanceDismantleMessage = "Put in the equipment needs to be enhance dismantle";
        gotLockedSilverLabel = "- Got locked silver:";
        transferLabel = "Transfer";
        putTransferTalismanMessage = "Put in equipment and transfer talisman";
        putStoneToMergeMessage = "Put in the stone need to be merged";
        mergeLabelShort = "Merge";
        upgradeTitle = "Upgrade";
        chooseLabel = "Choose";
        stoneSlotsFullLabel = "The stone slots are full.";
        mergeTargetLabel = "- Merge into stone level";
        insuranceTitle = "Insurrance";
        stoneLimitMessage = "Exceed the stone limitation";
        mergeNeedMessage = "Put in at least 2 stones to be merged.";
        mergeWarningMessage = "The stone after merged will be locked. do you want to continue?";
        useSilverLabel = "Use silver";
        useLockedSilverLabel = "Use locked silver";
        talismanLabel = "Talisman";
        crystalSlotsFullMessage = "Crystal slots are full.";
        // Same text as storeLabel but a separate field, so the two can be changed independently.
        storeLabel2 = "Store";
        marketLabel = "Market";
        selectItemsSellLabel = "Select items to sell";
        leftLabel = "Left";
        notificationLabel = "Notification";
        tradeTitle = "Trade";
        transferSilverLabel = "Transfer silver";
        transferSilverPrompt = "Enter the amount of silver to transfer:";
        transactionFullMessage = "The transaction slots are full.";
        lockedTitle = "Locked";
        // The '#' token is part of the text. Code that shows this label and swaps in a number
        // looks for that exact token, so keep it when editing or translating.
        waitSecondsLabel = "Wait # seconds";
        settingLabel = "Setting";
        equipmentSpareMessage = "Equipment after being made spare will be locked. do you agree?";
        partyLabel = "Party";
        expLabelShort = "EXP";
        systemLabel = "System";
        receiveLabel2 = "receive";
        backgroundSoundLabel = "Background sound";
        effectsSoundToggle = "Effects sound";
        // Ends with \n, so anything appended to it starts on the next line; several stone, silver
        // bar, potion and locked gold labels further down end the same way.
        chestDescription = "Beautiful and elegant chest\n";
        clearCacheMessage = "Clear Cache to download data from the beginning. Do you want to do it?";
        loadGoldLabel = "Load gold";
        hotkeyTitle = "Hotkey";
        groupNotFoundMessage = "Can not find group in the same area.";
        emptyString = "";
        bugReportLabel = "Report bug";
        contentLabel = "Content:";
        trainingTitle = "Training";
        defaultKeyboardLabel = "Default keyboard";
        // initLabels copies this text into mergeLabel.
        systemKeyboardLabel = "System keyboard";
        hidePlayersLabel = "Hide other players";
        hideEffectsLabel = "Hide effects";
        enterFriendNameLabel = "Enter a friend name to add:";
        rankingBoardLabel = "Ranking board";
        rankLabel = "Rank";
        nameLabel = "Name";
        accumulationLabel = "Accumulation";
        socketGemLabelLong = "Put in the equipment and socket gem of the same type";
        sandVillageLabel = "Sand Village";
        leafVillageLabel = "Leaf Village";
        viewInformationLabel = "View information";
        makeFriendLabel = "Make friend";
        privateChatLabel = "Private chat";
        levelTenMessage = "Level 10 or above will be able to use this feature.";
        // Amounts in these texts are written with a dot between thousands, so 4.000-10.000 is four
        // to ten thousand; the text ends with a space.
        priceOfLockedSilverMessage = "Enter the price of locked silver, from 4.000-10.000/1 gold ";
        oneGoldLabel = "1 gold =";
        quantitySoldLabel = "Quantity sold";
        feeLabel = "Fee:";
        availableLabelShort = "Available:";
        lockedSilverSuffix = " locked silver";
        billLabel = "Bill:";
        notEnoughSilverLabel = "- Not enough silver.";
        collectLabel = "- Collect";
        goldSuffix = "\u00a0gold";
        receiveChestLabel = "Receive the chest";
        winLabel = "Win";
        beginLabel = "Begin";
        nextLabel = "Next";
        chestRewardLabel = "Reward: Enchanted Chest";
        rewardColonLabel = "Reward:";
        // Each of these fragments ends in "or", so placed one after another they read as a row of
        // alternatives. activeForceSuffix and seashellSuffix start with a plain space; the next
        // three start with a no-break space.
        activeForceSuffix = " active force or";
        seashellSuffix = " Seashell";
        silverOrSuffix = "\u00a0silver or";
        lockedGoldOrSuffix = "\u00a0locked gold or";
        orSuffix = "\u00a0or";
        stoneLevelSuffix = " stone level";
        notLuckyMessage = "You were not lucky";
        exchangeLabelColon = "Exchange:";
        subtractedMessage = "You are subtracted";
        noSkillMessage = "No skill yet.";
        // The limit of 4 is written into the text; nothing fills it in.
        accountLimitMessage = "Each account can only create up to 4 characters.";
        pleaseWaitMessage = "Please wait a second...";
        plusLabel = "Plus";
        cancelButtonLabel = "Cancel";
        hideButton = "Hide";
        createLabel = "Create";
        rangeOfTeamLabel = "Range of supporting team:";
        // secondsLabel, notLearnedLabel and pointSuffix each start with a no-break space, so they
        // join the text before them with a gap.
        secondsLabel = "\u00a0seconds";
        passiveSkillLabel = "Passive";
        levelLabel = "Level:";
        notLearnedLabel = "\u00a0(not learned)";
        maxLevelReachedMessage = "Has reached the maximum level";
        currentLevelLabel = "Current Level:";
        nextLevelLabel = "Next level:";
        viewInformationLabel2 = "View information";
        pointSuffix = "\u00a0point";
        guideLabel = "Guide";
        hpLabel = "Hp:";
        mpLabel = "Mp:";
        skillInfoHiddenMessage = "Skill information has been hidden";
        constructingLevelLabel = "- Constructing level:";
        constructingExpLabel = "- Constructing experience:";
        availableLabel2 = "Available:";
        forceSuffix = "\u00a0active force";
        crystalsNotLockedSuffix = "\u00a0crystals are not locked";
        socketLabel = "Socket";
        levelLower = "level";
        socketGemRemoveMessage = "Put in the equipment needs to be dismantle the socket gem";
        // Starts with a period and a space, so it closes the sentence before it and then opens the
        // PK level part.
        pkLevelSuffix = ". PK level:";
        clanLabel2 = "Clan:";
        memberLabel = "Member";
        chiefLabel = "Chief";
        viceChiefLabel = "Vice chief";
        eldersLabel = "Elders";
        titleLabel = "Title:";
        noClanMessage = "Clan: don't have one yet";
        systemLabel2 = "System";
        viewAllLabel = "View all";
        notificationLabel2 = "Notification";
        remindLabel2 = "Remind";
        deleteAllMessage = "Do you want to delete all messages related to";
        // Leading no-break space plus a literal space. The fragment is joined onto the end of
        // deleteAllMessage and a name, so its spacing belongs to the joined sentence.
        noSuffixMessage = "\u00a0 no?";
        friendsLabel2 = "Friends";
        partyLabel2 = "Party";
        inviteToGroupLabel = "Invite to group";
        sendMailLabel2 = "Send mail";
        continueRollLabel = "Continue to roll";
        receiveRewardLabel = "Receive reward";
        rollCountLabel = "Number of rolls:";
        accumulationLabel2 = "Accumulation:";
        accumulationLevelLabel = "Accumulation level:";
        clanLabel3 = "Clan";
        leaveClanQuestion = "Do you want to leave the clan?";
        // kickQuestionStart ends without a space and leaveClanSuffix starts with one, so text
        // placed between them needs its own leading space.
        kickQuestionStart = "Do you want to kick";
        leaveClanSuffix = " leave the clan?";
        expelLabel = "Expel";
        appointViceChiefMessage = "Appoint vice chief position";
        appointElderMessage = "Appoint elders position";
        kickLabel2 = "Kick";
        paySalaryLabel = "Pay salary";
        unbanChatLabel2 = "Unban chat";
        banChatLabel2 = "Ban chat";
        sendMailLabel3 = "Send mail";
        notificationLabel3 = "Notification";
        fundsWithdrawLabel2 = "Funds withdrawal";
        donateLabel2 = "Donate";
        leaveClanLabel2 = "Leave the clan";
        weeklyContributionLabel2 = "Weekly contribution:";
        contributionLabel = "Contribution:";
        clanNameLabel2 = "Clan name:";
        levelLabel2 = "Level:";
        experienceLabel = "Experience:";
        notQualifiedLabel2 = "not qualified";
        qualifiedLabel2 = "qualified";
        memberLabel2 = "Member:";
        budgetLabel2 = "Budget:";
        stageOpeningLabel = "Stage opening times:";
        establishedDateLabel = "Established date:";
        // A no-break space followed by a plain space, giving two gap characters before the word,
        // unlike lockedSilverSuffix, which has one plain space.
        silverSuffix = "\u00a0 silver";
        gameBugLabel = "Game bug";
        cardErrorLabel = "Card error";
        methodLabel2 = "Method:";
        titleLabel2 = "Title:";
        transferSuccessMessage = "- Transfer successfully.";
        enhancementExchangedMessage = "- The enhancement levels of 2 equipments have been exchanged";
        transferTypeMessage = "- 2 equipments to be transfered need to have the same type";
        transferGradeMessage = "- Transfer equipment with the same grade or higher.";
        enhancedEquipmentLabel2 = "Enhanced equipment.";
        equipmentNotEnhancedMessage = "Equipment is not enhanced.";
        transferringTalismanMessage = "Transfering talisman.";
        transferredEnhancementMessage = "Equipment has been transferred enhancement.";
        needTransferMessage = "Need to put in all gears and transfering talisman.";
        cannotTransferTwoTypesMessage = "Can not transfer 2 different types of equipment";
        onlySameGradeMessage = "Can only transfer equipments with same grade or higher";
        // The two talisman messages differ only in the grade named in brackets, High or Medium.
        highTalismanRequiredMessage = "+15 or higher equipment requires Transfering talisman (High)";
        mediumTalismanRequiredMessage = "+15 or higher equipment requires Transfering talisman (Medium)";
        lockedAfterTransferMessage = "Equipment after transfered will be locked. Do you want to continue?";
        reviveCostMessage2 = "Revival will cost you 1 locked gold (if not enough locked gold will use gold). Do you agree to revive right here?";
        youHaveBeenLabel = "You have been";
        seriouslyInjuredLabel = "\u00a0seriously injured";
        injuredLabel = "You have been injured";
        selectActionMessage = "Select action to continue";
        retryLabel = "Retry";
        quitGameLabel = "Quit game";
        // Both amounts are written into the texts with dots between thousands; nothing fills them
        // in.
        putFragmentsMessage = "- Put in 1.000 fragments of secret scroll";
        feesMessage = " - Fees: 500.000 silvers";
        downloadLabel2 = "Download:";
        versionLabel = "Version:";
        tryYourLuckLabel = "Try your luck";
        missLabel = "MISS";
        expLabel2 = "EXP";
        silverLabel2 = "Silver";
        lockedSilverLabel = "Locked silver";
        goldLabel2 = "Gold";
        lockedGoldLabel = "Locked gold";
        sellLabel2 = "Sell";
        buyLabel2 = "Buy";
        cancelTransactionLabel2 = "Cancel transaction";
        tradingLockedSilverLabel = "Trading locked silver";
        numberLabel2 = "Number";
        traderLabel2 = "Trader";
        lockedSilverAmountLabel2 = "Amount of locked silver";
        ratioPerGoldLabel = "Ratio / 1 gold";
        lockedSilverSuffix2 = " locked silver";
        giftLabel2 = "Gift";
        giftcodeMessage = "Enter giftcode:";
        availableLabel3 = "Available:";
        enterSilverAmountMessage = "Enter amount of silver:";
        incorrectInfoMessage = "Enter incorrect information";
        timeLabel = "Time";
        accumulationLabel3 = "Accumulation:";
        trophyLabel2 = "Trophy:";
        waitLabel = "Wait";
        leftLabel2 = "Left";
        inputIncorrectMessage = "The input value is incorrect.";
        notEnoughSilverTransferMessage = "Not enough silver to transfer.";
        forSaleLabel = "For sale";
        distributionLabel2 = "Distribution";
        expiredDateLabel2 = "Expired date:";
        classPrefix2 = "Class: ";
        requiredLevelLabel2 = "Required level:";
        requiredValueLabel2 = "Required";
        requiredWealthLabel2 = "Required wealth:";
        requiredGenderLabel2 = "Required gender:";
        chakraNatureLabel2 = "Chakra Nature:";
        lockedLabel2 = "Locked";
        notLockedLabel2 = "Not locked";
        // Uses the same '#' token as waitSecondsLabel; with 12 in its place it reads "Able to
        // exchange 12 Crystals".
        exchangeCrystalsMessage = "Able to exchange # Crystals";
        inKinkakuMessage = "in Kinkaku";
        canBeStackedLabel = "Can be stacked";
        buyingPriceLabel = "Buying price:";
        sellingPriceLabel2 = "Selling price:";
        trainingExaltingLabel = "Training exalting";
        enhancementExaltingLabel = "Enhancement exalting";
        invisibleExaltingLabel = "Invisible exalting: ";
        treasureLocationLabel = "Treasure Location:";
        locationLabel = "Location:";
        inspectLabel2 = "Inspect";
        subLabel = "Sub";
        disposeQuestionLabel = "Do you agree to dispose";
        secretScrollFullMessage2 = "Secret scroll slots are full";
        buyItemPriceQuestion = "Do you agree to buy the item at a price";
        itemSlotsFullMessage = "Item slots are full";
        sendLabel = "SEND";
        doneLabel = "DONE";
        createClanLabel = "Create a clan";
        clanNameLabel3 = "Clan name:";
        onlineLabel2 = "Online";
        populationLabel = "Population:";
        // Starts with a no-break space before the opening bracket, so it attaches to the text
        // before it.
        inviteFriendsLabel = "\u00a0(invite friends)";
        acceptFriendInvitationLabel = "Accept friend invitation";
        disagreeLabel = "Disagree";
        deleteFriendLabel = "Delete friend";
        removeEnemiesLabel = "Remove enemies";
        topicLabel2 = "Topic:";
        senderLabel2 = "Sender:";
        attachmentLabel2 = "Attachment:";
        cannotDeleteAttachmentMessage = "Can not delete message with attachments.";
        deletedMessagesWarning = "Messages after deleted will not be able to recover, do you want to continue?";
        emptyThemeLabel2 = "Empty theme";
        enterContentLabel2 = "Enter content";
        sendLabel2 = "SEND";
        receiverLabel2 = "Receiver:";
        itemsLabel2 = "Items:";
        feeLabel2 = "Fee:";
        goToInventoryMessage = "Go to your inventory to choose items";
        enterReceiverNameMessage = "Enter the receiver's name";
        notEnoughSilverSendMessage = "Not enough silver to send.";
        topicIncorrectMessage2 = "The topic is not correct.";
        receiverIncorrectMessage2 = "The receiver's name is not correct";
        chooseAllLabel2 = "Choose all";
        deleteSelectedLabel2 = "Del Selected";
        deleteReadLabel2 = "Del Read";
        writeLetterLabel2 = "Write letter";
        leftLabel3 = "Left";
        hasAttachmentsLabel = "have attachments";
        pickupBeforeDeleteMessage = "Please pick up the items in the mail before deleting it.";
        noMessagesToDeleteMessage = "No messages to delete.";
        missionLabel = "Mission";
        enterSubjectMessage = "Enter the subject";
        areaLabel = "Area";
        // Starts with a no-break space, so a name placed before it, such as "Potion", joins as
        // "Potion has been attached to the hotkeys."
        attachedToHotkeysLabel = "\u00a0has been attached to the hotkeys.";
        duelLabel2 = "Duel";
        killLabel2 = "Kill";
        joinClanRequest2 = "Request to join the clan";
        inviteClanRequest2 = "Invite to the clan";
        npcListLabel2 = "NPC list";
        enterClanNameLabel2 = "Enter clan name:";
        challengePrompt2 = "Enter the character you want to challenge:";
        betPromptMessage = "Enter the bet value:";
        allBackupUsedMessage = "All backup equipments have been used on the character and vice versa.";
        itemsSoldOutMessage = "Items have been sold out";
        mailSentMessage = "Mail sent successfully.";
        // Starts with a plain space because it follows a player name in the sentence. Removing the
        // space glues the name to the verb.
        tradeQuestion = " want to trade with you. Do you agree?";
        successfulTransactionMessage = "Successful transaction.";
        // sentFriendInvitationMessage, inviteGroupQuestion, duelQuestion and
        // challengeArenaQuestion all start with a no-break space, so each one reads on from a name
        // placed in front of it.
        sentFriendInvitationMessage = "\u00a0has sent friend invitation.";
        skillAutoUseMessage = "Skill will automatically be used when Hp drops below 20%.";
        levelNotAllowedMessage = "The current level is not able to use.";
        clanListLabel = "Clan list";
        // The socket texts here use '#' for the number, except socketSlotLimitMessage, whose 2 is
        // written into the text.
        socketMaxTypesMessage = "Able to socket maximum # types of gem";
        expandSocketCostMessage = "Expand a socket gem slot for all equipments need to spend # gold. Do you agree?";
        socketSlotLimitMessage = "Each character can only open up to 2 socket gem slots for all equipments.";
        openedSocketTypesMessage = "Opened more # types of socket gem";
        openedLabel2 = "Opened";
        // Split over two lines by its \n.
        chestOpenMessage2 = "Open will receive a random of level 8/9/10 stone.\nAble to open a maximum of 8 chests per week";
        // Ends with \n like chestDescription, so anything appended lands on a new line.
        mediumStoneLabel2 = "Medium stone\n";
        inviteGroupQuestion = "\u00a0invite you to join the group. Do you agree?";
        duelQuestion = "\u00a0want to have a duel with you, Do you agree?";
        // offlineTimeLabel has no line break and the three texts after it each start with \n, so
        // joined in order they give four lines, each starting with "- ".
        offlineTimeLabel = "- Offline time";
        redGanodermaTimeLabel = "\n- Time using the Red Ganoderma";
        receivedExpLabel = "\n- Received experience";
        redGanodermaExpMessage = "\n- Can use Red Ganoderma to receive delegated EXP this login .";
        challengeArenaQuestion = "\u00a0want to challenge you on arena. Do you agree?";
        // levelSuffix2 starts with a plain space, while wealthSuffix, wasLabel and ofClanLabel
        // after it start with a no-break space.
        levelSuffix2 = " level";
        wealthSuffix = "\u00a0wealth";
        wasLabel = "\u00a0was";
        ofClanLabel = "\u00a0of the clan";
        // Starts with a comma and a space, so it follows a name directly, as in "X, want to invite
        // you to join the clan?".
        inviteClanQuestion = ", want to invite you to join the clan? do you agree?";
        startDuelLabel = "\u00a0and you start dueling.";
        killingStateOnMessage2 = "You have turned on killing state";
        // startedKillingMessage and canceledKillingMessage start with a plain space, and
        // wonDuelMessage and andLabel with a no-break space; both kinds leave a gap after the name
        // before them.
        startedKillingMessage = " has started killing you";
        killingCanceledMessage = "Killing has been canceled";
        canceledKillingMessage = " has canceled killing";
        andLabel = "\u00a0and";
        duelDrawMessage = " the duel result was draw";
        wonDuelMessage = "\u00a0has won the duel";
        joinGroupQuestion = "\u00a0want to join the group. Do you agree?";
        distributePointMessage = "Open the Info/Potentials interface to distribute point.";
        distributeSkillPointMessage = "Open the Info/Skill interface to distribute point.";
        treasureMapMessage = "Please use the map in the bag to know the location of the treasure.";
        treasureNearbyMessage = "Treasure is somewhere around this place. Use the treasure map to know the exact location.";
        activeForceLabel = "active force";
        areaLabel2 = "Area:";
        notOpenLabel2 = "Not open";
        latestLabel2 = "Latest";
        priceLabel2 = "price";
        itemTypeLabel2 = "Item type";
        saleTimeLabel2 = "Sale time";
        sellerNameLabel2 = "Seller Name";
        searchByLabel2 = "Search by:";
        sortByLabel2 = "Sort by:";
        priceLabel3 = "Price:";
        timeLabel2 = "Time:";
        feeLabel3 = "Fee:";
        sellerPriceLabel = "Seller / Price";
        itemsBeingSoldLabel = "Items are being sold";
        timeLabel3 = "Time";
        buyLabel3 = "Buy";
        invalidSellingPriceMessage = "Selling price is invalid.";
        notEnoughLockedSilverPayMessage = "Not enough locked silver to pay.";
        dailyFreeGoldMessage = "Each day is only available once for free If it costs 1 gold. do you agree?";
        notEnoughSilverBuyMessage = "Not enough silver to buy.";
        // Ends with an opening single quote and no closing one, so whatever is appended next sits
        // right after the quote mark.
        agreeBuyMessage = "Do you agree to buy '";
        withPriceOfLabel = "with the price of";
        silverQuestionSuffix = "\u00a0silver?";
        eliteLabel = "Elite";
        leaderLabel = "Leader";
        smallStonesLabel2 = "Small stones\n";
        // takeHomeLabel starts with a no-break space and escortLabel with a plain one.
        takeHomeLabel = "\u00a0take home";
        escortLabel = " escort";
        levelLabel3 = "Level";
        // The even-number rule is stated only in the text; nothing here checks the amount.
        enterGoldAmountMessage = "Enter the amount of gold, can only enter even number";
        goldUsedForBuyingLabel = "Gold used for buying:";
        availableLabel4 = "Available:";
        highQualityImageLabel = "High quality image";
        mediumQualityImageLabel = "Medium quality image";
        lowQualityImageLabel = "Low quality image";
        veryLowQualityImageLabel = "Very low quality image";
        doNotShowNextTimeLabel = "Do not show this interface next time";
        imageQualityChangeMessage = "Image quality changes need to redownload the data. Do you want to continue?";
        imageQualityLabel = "Image quality";
        minRamMessage = "Minimum requirement of RAM to play";
        ramNotEnoughMessage = "(not enough RAM will close the app)";
        salaryReceiverLabel = "Salary receiver:";
        enterSalaryLabel = "Enter salary:";
        incorrectInfoMessage2 = "Enter incorrect information";
        pleaseWaitMessage2 = "Please wait a second...";
        exitGameQuestion = "Do you agree to exit the game?";
        currentBudgetLabel = "Current available budget:";
        enterSilverAmountMessage2 = "Enter amount of silver:";
        incorrectInfoMessage3 = "Enter incorrect information";
        completeLabel = "Complete";
        receiveLabel3 = "receive";
        cancelLabel2 = "Cancel";
        itemDismantleLabel = "Item dismantle";
        enhanceDismantledMessage = "Equipment has been enhance dismantled.";
        putEnhancedEquipmentMessage = "Put in enhanced equipment.";
        enhancementReturnMessage = "Enhancement will return to +0 after dismantled. Do you want to continue?";
        itemsToDeliverLabel = "Items to be delivered:";
        mainLabel = "Main:";
        searchLabel = "- Search";
        finishedJobLabel = "Has finished the job";
        // receiveMissionLabel, and receiveRewardsLabel below, start with a no-break space, so they
        // follow the text placed before them with a gap.
        receiveMissionLabel = "\u00a0to receive mission";
        requiredLevelLabel3 = "- Required level:";
        rotatingLabel = "Rotating";
        // Another '#' token, this time for the gold amount.
        removeSocketGemMessage = "To remove the socket gem will consume # gold. Do you want to continue?";
        receiveRewardsLabel = "\u00a0to receive rewards";
        captureLabel = "Capture";
        noMissionMessage = "No mission to receive";
        cancelMissionLabel = "Cancel the mission";
        completedAllMissionMessage = "You have completed all the mission. The new mission will be updated in the next version.";
        missionColonLabel = "Mission:";
        // noteGoFindLabel and noteMissionCompletedLabel end with a space, so an appended name
        // stays apart from "find".
        noteGoFindLabel = "Note: go find ";
        // Starts with two no-break spaces, which indent it before the dash.
        requiredLevelSuffixLabel = "\u00a0\u00a0- Required level:";
        noteMissionCompletedLabel = "Note: the mission is completed go find ";
        cancelMissionQuestion = "Do you agree to cancel this mission?";
        rewardLabel2 = "Reward:";
        groupLabel = "Group";
        leaveGroupLabel = "Leave the group";
        lockGroupLabel = "Lock group";
        autoJoinGroupLabel = "Auto join a group";
        // Ends with a space, so appended text stays apart from "Find".
        findLabel = "Find ";
        createGroupLabel = "Create a group";
        dismissLabel2 = "Dismiss";
        groupChatLabel = "Group chat";
        leaderLabel2 = "Leader";
        fullLabel = "(full)";
        // Holds a closing bracket with no opening one; for the pair to match, the opening bracket
        // has to come from the text placed before it.
        memberSuffixLabel = "\u00a0member)";
        appointGroupLeaderLabel = "Appoint group leader";
        kickFromGroupLabel = "Kick from the group";
        applyGroupLabel = "Apply for the group";
        enterAnnouncementLabel = "Enter the announcement:";
        incorrectInfoMessage4 = "Enter incorrect information";
        levelUpLabel = "Level up";
        drawLabel2 = "Draw";
        wonLabel2 = "Won";
        lostLabel = "Lost";
        levelLabel4 = "level";
        nameLabel2 = "Name";
        trophyLabel3 = "Trophy";
        wealthLabel2 = "Wealth";
        diligenceLabel2 = "Diligence";
        practiceLabel2 = "Practice";
        classLabel2 = "Class";
        clanLabel4 = "Clan";
        lockedSilverSuffix3 = " locked silver";
        needLabel2 = "Need";
        enhanceMaxLevelMessage = "- Enhance to max Level";
        enhanceSuccessMessage = "- Enhance successfully";
        equipmentEnhancedMessage = "- Equipment enhanced";
        enhanceFailedMessage = "- Failed to enhance";
        unchangedEquipmentMessage = "- Unchanged equipment";
        equipmentLeveledDownMessage = "- Equipment leveled down";
        putEquipmentToEnhanceMessage = "Put in equipment needs to be enhanced.";
        successRateMinimumMessage = "The success rate needs to be at least 10% to enhance.";
        wasteStoneMessage = "Using too much stone will be a waste. Do you want to continue?";
        useSilverIfNotEnoughMessage = "Will use silver if there is not enough locked silver, do you agree?";
        levelUpSuccessMessage = "- Level up successfully";
        needExplosionCrystalMessage = "Need to put in Explosion Talisman and crystal.";
        maximizeStatLabel = "Maximize stat";
        trainingLabel2 = "Training";
        putScrollToTrainMessage = "Put in the secret scroll needs to be trained";
        finishTrainingScrollMessage = "Finish training new secret scroll";
        needTwoScrollTypesMessage = " - Need to put in 2 different types of secret scroll";
        scrollMaxLevelMessage = "- Secret Scroll has to reach max Lv";
        trainingOrderMessage = " - Use the low to train the medium, the medium to train the high";
        reallyTrainScrollQuestion = "Do you really want to train the secret scroll?";
        autoSelectLabel = "Auto select";
        // hourLabel and hourLabel2 hold the same text; dayLabel2 differs from dayLabel only by its
        // leading no-break space.
        dayLabel = "day";
        hourLabel = "hour";
        minuteLabel = "minute";
        hourLabel2 = "hour";
        dayLabel2 = "\u00a0day";
        secondLabel = "second";
        matchLabel = "Match";
        wonLabel3 = "Won";
        lostLabel2 = "Lost";
        competingTimeLabel = "Competing time";
        // Starts with a plain space, so it follows a time value with a gap.
        leftSuffixLabel = " left";
        unexpectedErrorMessage = "There is unexpected error. Please try again later or contact Admin to resolve.";
        increaseContrastLabel = "Increase contrast";
        decreaseContrastLabel = "Decrease contrast";
        cumulativeRechargeLabel2 = "Cumulative recharge";
        // The '#' marks where the accumulated point count goes. The tier list after it is shown as
        // written, with one tier per line separated by "\n".
        rechargeInfoMessage = "You have accumulated # charge points, past the first day of the accumulation month will return to 0. After the bonus points accumulation will also be reduced.\n- 200.000: 20 locked gold\n- 500.000: 60 locked gold\n- 1.000.000: 150 locked gold\n- 2.000.000: 350 locked gold\n- 5.000.000: 1.000 locked gold\n- 10.000.000: 2.200 v\u00e0ng kh\u00f3a";
        socketSuccessMessage = "- Socket successfully";
        largeStoneLabel2 = "Large stone\n";
        needFiveHundredMessage = "- Need 500 ";
        needHokageWeaponMessage = "- Need 1 Hokage weapon above level 50";
        putHokageEquipmentLabel = "Put in Hokage equipment and";
        sageLabel = "Sage";
        myobokuOrderLabel = "Myoboku Order";
        smallSilverBarLabel = "Small silver bar\n";
        kazekageOrderLabel = "Kazekage Order";
        tsuchikageOrderLabel = "Tsuchikage Order";
        mizukageOrderLabel = "Mizukage Order";
        putEquipmentSocketGemMessage = "Need to put in the equipment and socket gem";
        pickEquipmentCrystalMessage = "Pick the equiment  to crystal";
        freePlayHoursLabel = "- hours of free play:";
        chargedPlayHoursLabel = "- hours of charged play:";
        level40HoursMessage = "Level 40 or above will be given 18 hours";
        freePlayMessage = "play for free, If the time is over fighting monster";
        noRewardMessage = "will not reward experience and locked silver ...";
        chooseKazekageExchangeMessage = "Choose Kazekage equipment to be exchanged";
        chooseSageExchangeMessage = "Choose Sage equipment to be exchanged";
        chooseMizukageExchangeMessage = "Choose Mizukage equipment to be exchanged";
        chooseTsuchikageExchangeMessage = "Choose Tsuchikage equipment to be exchanged";
        trainedSuccessMessage = "Has trained successfully";
        addCellLabel = "Add cell";
        rechargePriceTableLabel = "Recharge price table";
        notYetLabel = "Not yet";
        helloSuffix = ", Hello";
        expandItemSlotsMessage = "Expand more 9 item slots consumes 90 golds. Do you agree?";
        accountLabel = "Account:";
        characterColonLabel = "Character:";
        versionLabel2 = "Version:";
        hokageCloakLabel = "Hokage Cloak";
        duelLabel3 = "Duel";
        killLabel3 = "Kill";
        fixedMoveLabel = "Fixed move";
        customMoveLabel = "Custom move";
        helloLabel = "Hello";
        wantJoinClanQuestion = " want to join the clan. Do you agree?";
        changeOrderLabel = "Change order";
        changeChakraNatureLabel = "Change Chakra Nature";
        chooseKazekageExchangeMessage2 = "Choose Kazekage equipment to be exchanged";
        chooseMizukageExchangeMessage2 = "Choose Mizukage equipment to be exchanged";
        chooseTsuchikageExchangeMessage2 = "Choose Tsuchikage equipment to be exchanged";
        chooseSageExchangeMessage2 = "Choose Sage equipment to be exchanged";
        // Uses '#' for the amount: with 30 in its place it reads "Need 30 gold".
        needGoldMessage = "Need # gold";
        selectChakraNatureMessage = "Select the Chakra Nature you want to change";
        notEnoughMpMessage = "Not enough MP to use skill";
        useSupportLabel = "Use support";
        subColonLabel = "Sub:";
        area8Message = "Area 8 is a peaceful area and only receives 80% experience from monsters";
        titleAfterCloakLabel = "Title after the cloak";
        permanentLabel = "Permanent";
        mediumSilverBarLabel = "Medium silver bar\n";
        welfareLabel = "Welfare";
        collectLabel2 = "Collect";
        enoughEnhancedSetMessage = "Enough enhanced set level";
        notEnoughEnhancedSetMessage = "Not enough enhanced set level 4";
        // Starts with "%", so a number placed before it forms the percentage: "3" followed by this
        // gives "3% ignores resistance".
        ignoreResistanceLabel = "% ignores resistance";
        increaseLabel2 = "Increase";
        ninjaStoryLegendLabel = "NINJA STORY LEGEND";
        nominateLabel2 = "Nominate";
        disposeItemsMessage = "Dispose items will turn off the auto pick up feature. Do you agree to dispose item?";
        selectServerLabel = "SELECT SERVER";
        goldsLabel2 = "golds";
        todayOnlineTimeLabel = "Today online time:";
        // Holds a %d specifier. If this text is passed to String.format, the formatter expects one
        // integer argument there. Adding or removing specifiers changes the argument count it
        // needs.
        onlineDayMessage2 = "Online day: %d day(s). If you stay offline for 1 day,";
        // Second half of the sentence begun by onlineDayMessage2, which ends in a comma.
        onlineDayResetMessage = "online day will be reset to 1";
        currentLevelLabel2 = "Current Level:";
        cumulativeRechargeLabel3 = "Cumulative recharge:";
        todayRechargedLabel = "Today you've recharged:";
        weekRechargedLabel = "This week you've recharged:";
        todayConsumedLabel = "Today you've consumed:";
        weekConsumedLabel = "This week you've consumed:";
        maxLevelReachedLabel = "Has reached the maximum level";
        needLabel3 = "Need";
        socketGemLabel2 = "socket gem";
        usingMoreWasteMessage = "Using more will be a waste";
        // Holds a %s specifier. String.format would put one argument here. The sentence then
        // continues in usersRewardMessage2, so the two strings are shown together.
        rankUsersMessage2 = "Rank users in the server: %s. Enough number of rank ";
        usersRewardMessage2 = "users, all users can receive reward";
        expandLabel2 = "Expand";
        level40SocketMessage = "Level 40 or above will be able to add 1 additional socket gem type to all the equipments";
        level50SocketMessage = "Level 50 or above will be able to add a second additional socket gem type to all the equipments";
        dailyMissionsLabel = "Daily missions";
        openingLabel2 = "Opening";
        notEnoughBudgetMessage = "Not enough budget silver to open this skill.";
        // The '#' sits directly before ".budget silver". The inserted amount lands in front of
        // that text, so keep the token's position.
        openingCostMessage2 = "Opening will cost you #.budget silver. Do you agree to open this?";
        guildLevelNotReachedMessage = "Guild level has not reached the requirement to open this skill.";
        // The escaped quotes around '#' show in the prompt, so the inserted location name appears
        // inside quotes.
        autoFindLocationQuestion = "Do you want to automatically find the \"#\" location ? ";
        afterJoiningClassMessage = "After joining the classroom, click here will have the function to automatically find the way to the location.";
        findNpcLabel2 = "Find NPC";
        afterJoiningThisClassMessage = "After joining this class, you will be able to use this function.";
        changeAccountQuestion = "Do you agree to change your account?";
        hideClothesLabel2 = "Hide clothes";
        applyForLabel2 = "Apply for";
        begLabel2 = "Beg";
        useItemsLabel = "Use items";
        severalLabel = "Several";
        itemUsageIncorrectMessage = "The amount of usage of the item is incorrect.";
        maintenanceLabel2 = "Maintenance";
        chooseEquipmentStoneMessage = "Choose equipment and stone to enhance";
        npcNotFoundMessage2 = "Can not find the NPC, The event hasn't begun yet.";
        tsunadeNearbyMessage = "Senju Tsunade is nearby. Let's go look around";
        skilledShinobiNotFoundMessage = "Can not find a skilled shinobi. The event hasn't begun yet.";
        skilledShinobiNearbyMessage = "A skilled shinobi is nearby, Let 's go look around. If you can't find him, try changing the area channel";
        useToReceiveLabel2 = "Use to receive";
        titleLabel3 = "Title";
        selectStoneMergeMessage = "Select stone to merge";
        selectEquipmentSocketGemMessage = "Select equipment and socket gem";
        selectExplosionCrystalMessage = "Select Explosion Talisman and crystal to enhance";
        selectEnhanceDismantleMessage = "Select item needs to be enhance dismantled";
        selectSocketRemoveMessage = "Select item needs to removed the socket gem";
        noFriendsAroundMessage = "Currently no friends around here. Go find another area.";
        topRacingNotOpenedMessage = "This Top racing event hasn't opened yet";
        // rankRequiredMessage and continuousRechargeMessage use '#' for a rank number and a day
        // count.
        rankRequiredMessage = "Rank # or above will be able to use this feature";
        rechargeLabel2 = "Recharge";
        rankLabel2 = "Rank";
        monthlyLabel = "Monthly";
        investLabel = "Invest";
        buyNowLabel = "Buy now";
        continuousRechargeMessage = "You have continuously recharged: # days";
        participationDeadlineLabel = "Deadline for participation:";
        eventEndedLabel = "This event has ended";
        recharge1ExactMessage = "Recharge 1 time with the exact values or higher";
        higherRequiredMessage = "higher than the required value to receive gifts";
        recharge1ExactMessage2 = "Recharge 1 time with the exact value or higher";
        requiredValueGiftMessage = "required value to receive gifts";
        detailLabel = "Detail";
        currentHighestRankMessage = "Current highest Rank in the server: Rank";
        rollCountLabel2 = "Number of rolls:";
        rewardColonLabel2 = "Reward:";
        rollRateLabel = "\u00a0 * roll rate";
        price100Message = "Price: 100 golds";
        monthlyBenefitLabel = "Monthly benefit:";
        // These two lines start with a no-break space and a plain space; continuous30DaysMessage
        // below starts with five no-break spaces, which indent it further under them.
        get100LockedGoldMessage = "\u00a0 + Get 100 free locked golds right away";
        every30LockedGoldMessage = "\u00a0 + Every day, receives 30 free locked golds";
        continuous30DaysMessage = "\u00a0\u00a0\u00a0\u00a0\u00a0 (to be received continuously for 30 days)";
        expiredDateLabel3 = "Expired date:";
        price300Message = "Price: 300 golds";
        monthlyCardServerMessage = "Monthly card purchased in the server:";
        enoughCardsMessage = "When purchased cards are enough, all users will receive reward";
        price200Message = "Price: 200 golds";
        investToGetRewardLabel = "Invest to get reward";
        totalInvestmentsMessage = "Total number of investments in server:";
        enoughInvestmentsMessage = "Enough number of investments, all users can receive reward";
        boughtLabel = "Bought";
        // Starts with \n, so when appended to a heading it begins on a new line.
        rankRewardDescriptionMessage = "\n - When one rank user reach the required rank, all the others will receive reward.\n- The higher the Rank, the higher the reward.";
        // A multi-line block in which "\n" and the leading spaces set the layout. The roll
        // thresholds (80, 480, 880, 1.880, 3.280 golds) match the per-roll rewards listed after
        // them.
        rechargeRollsDescriptionMessage = "- Gather recharge point will receive rolls:\n   + 80 golds: 1 roll\n   + 480 golds: 2 rolls\n   + 880 golds: 3 rolls\n   + 1.880 golds: 4 rolls\n   + 3.280 golds: 5 rolls\n- Reward for participating in rolling:\n   + 1st roll: 80 locked golds * rate\n   + 2nd roll: 480 locked golds * rate\n   + 3rd roll: 880 locked golds * rate\n   + 4th roll: 1.880 locked golds * rate\n   + 5th roll: 3.280 locked golds * rate\nNotice: The recharge point only be calculated in\n during the recharge spin event. It will be reset to\n 0 when the event end.";
        // The three event state labels begin with a "c#" prefix whose word runs straight into the
        // text with no space; the prefix is part of the stored string.
        aboutToHappenLabel = "c#cyanAbout to happen";
        alreadyEndedLabel = "c#orangeAlready ended";
        occurringLabel = "c#yellowOccuring";
        beginLabel2 = "Begin";
        endLabel = "End";
        bonusRankFastLabel = "Bonus Rank can open function fast";
        noDiscountPromotionsMessage = "There are currently no promotions for discount items";
        rewardSecretScrollMessage = "- Reward: Secret Scroll III";
        bigSilverBarLabel = "Big silver bar\n";
        smallActiveForcePotionLabel = "Small Active Force Potion\n";
        mediumActiveForcePotionLabel = "Medium Active Force Potion\n";
        bigActiveForcePotionLabel = "Big Active Force Potion\n";
        smallLockedGoldLabel = "Small locked gold\n";
        mediumLockedGoldLabel = "Medium locked gold\n";
        bigLockedGoldLabel = "Big locked gold\n";
        activeForceLabel2 = "Active force";
        doubleClickMapMessage = "Double-clicking on a map location to go there automatically ";
        closeLabel = "CLOSE";
        autoFollowLabel = "Auto follow";
        speakerChatMessage = "Using the speaker when chatting in world channel will consume 2 golds.";
        putAtLeastTwoClothesMessage = "Put in at least two different types of clothes";
        selectClothesMergeMessage = "Select clothes to merge";
        feeFiftyGoldsLabel = "- Fee: 50 golds";
        clothesLockedAfterMergeMessage = "The clothes will be locked after merging. Do you want to continue?";
        mergedSuccessfullyMessage = "- Merged succefully";
        chooseDisguiseMessage = "- Choose Disguise and click the button";
        // Starts with a no-break space, and the escaped quotes appear around Default in the shown
        // text.
        defaultClothesMessage = "\u00a0\"Default\" to get a suitable clothes";
        putClothesDismantleMessage = "Put in clothes needs to be dismantled";
        clothesDismantledReturnMessage = "Clothes after being dismantled will return to its original state. Do you want to continue?";
        selectClothesDismantleMessage = "Select clothes to dismantle";
        alreadyInMergeSlotMessage = "already in the merge slot. Each clothes can only be selected once.";
        splittedSuccessfullyMessage = "- Splitted successfully";
        onlyMergedClothesMessage = "Can only select merged clothes";
        subtractAnotherOnePercentMessage = "Subtract another 1%";
        silverAfterSellingLabel = "silver after selling";
        // The A-Z rule appears only in the wording; this class checks nothing.
        invalidHotkeyMessage = "Invalid hotkey! Only use A-Z characters.";
        itemLevelLabel = "Item level";
        pointLabel2 = "Point";
        autoMergeIntoLabel = "Auto merge into";
        notEnoughLockedSilverMergeMessage = "Not enough locked silver to merge stones automatically";
        autoMergeDescriptionMessage = "Will automatically merge when the number of stones in the inventory has a successful merging rate of 50% or higher (only use locked silver to merge)";
        throwAwayCrystalMessage = "All equipment that can't be exchanged for crystals will be thrown away to clear up the inventory";
        directKeystrokeLabel = "Direct keystroke";
        amountLabel = "Amount:";
        cloakLabel2 = "Cloak";
        luckLabel = "Luck";
        maxMailsMessage = "(Max 120 mails, if more, your mail will be deleted)";
        checkOutAreaLabel = "Check out the area";
        pillLostMessage = "- After transfer, Pill will be lost";
        pillFiveKagesMessage = "- Pill at Five Kages means";
        pillWeekMessage = "be used with a week. Don't transfer";
        pillWastedMessage = "too much will be wasted.";
        lockedLabel3 = "(locked)";
        // Starts with a comma and a space, so it extends a list: "300" followed by this gives
        // "300, 400".
        fourHundredLabel = ", 400";
        eventItemLabel = "Event item";
        hideAllLabel = "Hide All";
        npcListLabel3 = "NPC list";
        // needLockedSilverMessage, clanHeadTransferMessage, accumulateSpinMessage, takeBackLabel,
        // cantFindAreaMessage and connectAutomaticallyMessage each carry one '#' token.
        needLockedSilverMessage = "- Need # locked silver";
        noneSelectedMessage = "None is selected";
        mysticalPointLabel = "Mystical point";
        bakuganLabel = "Bakugan";
        sharinganLabel = "Sharingan";
        rinneganLabel = "Rinnegan";
        needHokageEquipmentsMessage = "- Need Hokage equipments (clothes, shoes, flute) above level 50";
        gemSlotsFullMessage = "Gem slots are full.";
        needHokageEquipmentsMessage2 = "- Need Hokage equipments (pants, ironclaw, inventory) above level 50";
        needHokageEquipmentsMessage3 = "- Need Hokage equipments (belt, gloves, rope) above level 50";
        fastTeleportLabel = "Fast teleportation";
        transferClanHeadLabel = "Transfer the Clan Head position";
        clanHeadTransferMessage = "Higher Clan level is the more money you need to spend when you want to transfer. Confirm to let # take the Clan Head position?";
        socketLv17Message = "Socket Lv17: Need 30 gold";
        reachMaxMergingMessage = "Reach the maximum merging squares.";
        receiveOnceEventMessage = "- Can receive once for each target every event";
        crossServerChatMessage = "Cross-server chat will spend 7 gold.";
        newYearWishLabel = "New Year wish";
        newYearBlessingLabel = "New Year blessing";
        enhanceTalismanMessage = "Use Enhance Talisman to increase 3% enhancing rate, can reach 100% enhancing rate";
        receiveAllLabel = "Receive all";
        explosionTalismanMaxMessage = "- Explosion Talisman already reached the maximum level";
        explosionTalismanRewardMessage = "- Reward: Explosion Talisman-High";
        // Two spaces follow the '#', so the value that replaces it is followed by a double gap
        // before "Spin".
        accumulateSpinMessage = "Accumulate: #  Spin point";
        findMissingChildLabel = "Find the missing child";
        takeBackLabel = "Take # back";
        cantFindAreaMessage = "Can't find # in this area";
        connectAutomaticallyMessage = "Connect automatically after # seconds";
        passwordLabel = "Password:";
        lockBoxLabel = "- Lock the box";
        forgetPasswordLabel = "Forget password";
        activeLabel = "Active";
        unlockLabel2 = "Unlock";
        unlockedLabel = "Unlocked";
        deleteLabel2 = "Delete";
        saveUnlockDeviceMessage = "Save and unlock automatically for this device";
        // Ends with a space, so a time appended after it stays apart from "after".
        notUnlockPasswordMessage = "If you don't unlock, the password will delete automatically after ";
        lockCharacterMessage = "- Lock the character, preventive";
        lockClanLabel = "- Lock the Clan";
        passwordDeleteAfterDaysMessage = "Password will delete automatically after 3 days, do you really forget your password?";
        // The '#' sits inside escaped quotes, so the chosen password appears in quotes in the
        // prompt.
        agreeCreatePasswordMessage = "Agree to create password \"#\" to protect your character?";
        agreeDeletePasswordMessage = "Agree to delete the password you use to protect your character?";
        protectLabel = "Protect";
        takeAwayLabel = "Take away";
        drawLabel3 = "Draw";
        // insertNumberMessage, talismanPasswordMessage and deletedFriendRequestsMessage carry one
        // '#' each; insertNumberMessage ends with a colon and a space before the input that
        // follows.
        insertNumberMessage = "Insert the number #: ";
        talismanPasswordMessage = "# used the Talisman, input the password to erase the talisman";
        deleteRequestsLabel = "Del Requests";
        deletedFriendRequestsMessage = "Already deleted # friend requests";
        dismantleAllLabel = "Dismantle all";
        retryLaterLabel = "Retry later";
        reconnectAutomaticallyMessage = "Re-connect automatically, please wait";
        notQualifiedMainQuestMessage = "You are not currently qualified enough to continue the main quest, do you want to switch to sub quest interface to continue with another quest?";
        optimizeGraphicLabel = "Optimize graphic";
        slowDeviceWarningMessage = "Warning: This configuration is only work for slow device. If this game is running on your device normally, do not use it. Is it running really slow?";
        connectServerMessage = "Could not connect to the server. \nPlease check your internet connection!";
        over50PercentLabel = "(over 50%)";
        // Last of the plain texts; the arrays below read some of the labels set above.
        latinOnlyMessage = "Only support Latin (a-z, A-Z, 0-9) characters!";
        // A 2 x 4 table. Row 0 holds the four topic titles and row 1 holds the body for each one,
        // so column i of row 1 explains title i of row 0. Adding a title requires a body in the
        // same column.
        tableMainOptions = new String[][] {
                {
                    "Equipment",
                    "Cloak, Tanto, Pet, Skin",
                    "Talents",
                    "Silver, Gold"
                },
                {
                    Color.green() + "- Enhance:\n" + Color.getDefaultTextColor()
                            + "+ Pick equipment's chakra nature according to \"Invisible Exalting\". You should divide your equipment into sets of 3.\n"
                            + "+ Prioritize equipment that can be traded into crystals and Hokage equipment (NPC Jiraiya at Konoha school).\n"
                            + "+ Prioritize enhancing weapons before other equipment and enhance according to the \"Enhancement exalting\" milestones of each equipment.\n"
                            + "* Fully participate in the features and activities of the game to be able to find related materials in the most optimal way.\n"
                            + Color.green() + "- Attach Gems:\n" + Color.getDefaultTextColor()
                            + "+ Diamond: Full resistance\n"
                            + "+ Amber: Increase attack points\n" + "+ Nephrite: Increase Agility\n"
                            + "+ Ruby: Increase HP\n" + "+ Aquamarine: Increase Accuracy\n"
                            + "+ Quartz: Increase healing\n" + "+ Emerald: Increase critical\n"
                            + "+ Sapphire: Reduce damage taken(both from players or monsters):\n"
                            + " *Gem sources:  Izanagi, The Fourth Shinobi World War (multi-sever), Silver Spin, Gifts in \"Welfare\"",
                    "- CLOAK: should be bought according to your character's Wealth Point\n"
                            + "- TANTO: Prioritize tantos that are the same chakra nature with the weapons and have \"LIFE STEAL\" talent\n"
                            + "- PET: you should accumulate crystals to buy \"eagle\", then you can join in in-game events to get stronger pets.\n- SKIN: Prioritize skins with high charka point first, then other focus on other talents.\n* These items can be bought with crystals at NPC Tobirama in Konoha Gakuen\n* Crystal Source: Trade your Diligence points, Top 16 Shinobi Congress, Open lucky bags, Trade equipments, Buy at Markets, Gold and locked gold shops, Gifts in \"Welfare\", Clan Activities\n",
                    Color.green() + "1.MAIN TALENTS\n" + Color.getDefaultTextColor()
                            + "- Ignore resistance : \n" + "+ Ignore all of enemy's resistance\n"
                            + "+ EX: Ignore resistance 3% means you have the chance of 3% to ignore all enemy's resistance or defense in every attack \n"
                            + "- Reduce attack when being hit with critical:\n"
                            + "+ Reduce enemy critical damage when your character being hit with critical attack\n"
                            + "+ EX: Reduce attack when being hit with critical by 5%  means if the enemy has critical damge rate of 170% then you will only 165% damage of every critical attack\n"
                            + "- Reduce damage:\n" + "+ Reduce damage from orther players and monsters\n"
                            + "+ Ex: Reduce damage: +500 means you will reduce enemy damage by 500\n"
                            + "- Damage returned:\n"
                            + "+ Return damage done by the enemy\n"
                            + "+ EX: Damage returned +1% means you will return 1% of the damage done by the enemy\n"
                            + "- Lifesteal\n"
                            + "+ Your HP will be restored according to the damage done by your character\n"
                            + "+ EX: Life steal +3% means the amount of HP restored equals to 3% of the damage done by your character\n"
                            + "- Critical: increase critical rate\n"
                            + "- Accuracy: increase accuracy\n"
                            + "- Agility: increase agility\n"
                            + "- Ignore agility: ignore enemy agility (as same as Ignore resistance)\n"
                            + "- Increase SPD: increase the speed of character\n"
                            + "- Increase attack: increase damage of character\n"
                            + "- Damage on monsters: increase damage done to monsters.\n"
                            + Color.green() + "2. EFFECTS\n" + Color.getDefaultTextColor()
                            + " - Burn: The enemy will receive double damage\n"
                            + " - Poison: Reduce enemy HP every second\n"
                            + " - Stun: stun the enemy \n"
                            + " - Freeze: freeze and slow down enemy movement\n"
                            + " - Weaken: reduce enemy resistance and attack",
                    "- Silver: trade with gold at NPC Kinkaku, trade or sell items, Death Forest activity, Clan Dungeon, High-class Shinobi,...\n"
                            + " - Locked gold: rewards in \"Welfare\", Lucky Bag, Clan activities,..."
                }
        };
        // Two entries: the stage map at index 0 and the world map at index 1.
        stageMapOptions = new String[] { "Stage Map", "World Map" };
        String[] coordinateLabels = { "'X:", "Y:" };
        accountOptions = new String[] { "Account:", "Enter Email / Phone Number" };
        String[] loginFieldLabels = { "Password:", "Enter password", "Server:" };
        // Filled from the scalar slot labels, so those labels must already be assigned above this
        // point. The array holds the label values of this moment; reassigning headbandLabel later
        // does not change this array.
        equipmentSlots = new String[5];
        equipmentSlots[0] = headbandLabel;
        equipmentSlots[1] = clothesText;
        equipmentSlots[2] = gloveText;
        equipmentSlots[3] = pantsText;
        equipmentSlots[4] = shoesText;
        // Same copy-at-init rule as equipmentSlots. Index 0 is the weapon, followed by the four
        // accessory slots in the same order as accessorySlots.
        weaponSlots = new String[5];
        weaponSlots[0] = weaponSlotLabel;
        weaponSlots[1] = ropeText;
        weaponSlots[2] = ironClawText;
        weaponSlots[3] = fluteText;
        weaponSlots[4] = shinobiBagText;
        // Built from the four special item labels as they are now, in the order pet, scroll,
        // cloak, talisman; reassigning those labels later leaves this array unchanged.
        specialItemSlots = new String[] { petLabel, secretScrollLabel, cloakLabel, explosionTalismanLabel };
        String[] addressTitles = { "Lady", "Brat" };
        // Index 0 means no filter; indexes 1 to 5 name weapon kinds.
        weaponClassFilters = new String[] { "All", "Sword", "Hidden Weapon", "Rob", "Scimitar", "Knife" };
        // Five durations from 8 to 72 hours, shortest first.
        saleDurationOptions = new String[] { "8 hours", "16 hours", "24 hours", "48 hours", "72 hours" };
        String[] spkLabels = { "SPK", "SPK", "SPK", "SPK", "SPK", "SPK" };
        String[] mountInfoLabels = { "Mount name", "Stamina", "Speed", "Hunger", "SPK", "Feed", "Rein", "Saddle", "Pedal" };
        rankingCategories = new String[] { "Skilled", "Assets", "Wealth", "Diligence", "Clan" };
        // Seven channels. newsFilterOptions further down has nine entries in a different order,
        // with System News at index 3 and Class News at 7, so the same index does not pick the
        // same channel in both arrays.
        newsChannelOptions = new String[] { "Surrounding News", "World News", "Village News", "Class News", "Clan News", "Group News",
                "Private News" };
        // The first tab keeps a trailing space, "General ", as part of its text.
        chatTabs = new String[] { "General ", "Private", "Clan", "Group", "Class" };
        String[] channelNames = { "General Channel", "Private Channel", "Clan Channel", "Group Channel", "Class Channel" };
        // The first tab is padded with a space on each side.
        characterInfoTabs = new String[] { " Character ", "Insure", "Potential", "Skill", "Synthetic" };
        // Index 0 is the caption for remaining points; indexes 1 to 4 are the four stats.
        potentialLabels = new String[] { "Remaining:", "Strength:", "Chakra:", "Basic Mp:", "Basic Hp:" };
        String[] fameLabels = { " Fame received", "Fame point", "Fame level" };
        String[] categoryLabels = { "Category", "Rank", "Chi" };
        // Entries 6 to 10 are the per-nature attack bonuses in chakraNatureNames order: Thunder,
        // Earth, Water, Fire, Wind.
        attackStatNames = new String[] { "Attack", "Attack the monster", "Accuracy", "Ignore block", "Critical",
                "Attack when critical hit", "Increase attack on Thunder Chakra Nature",
                "Increase attack on Earth Chakra Nature", "Increase attack on Water Chakra Nature",
                "Increase attack on Fire Chakra Nature", "Increase attack on Wind Chakra Nature", "Weaken", "Poisoning",
                "Slow down", "Burn", "Stunning", "Ignore resistance" };
        // Entries 0 to 4 are the resistances in the same Thunder, Earth, Water, Fire, Wind order
        // as chakraNatureNames.
        defenseStatNames = new String[] { "Resist (Thunder)", "Resist (Earth)", "Resist (Water)", "Resist (Fire)", "Resist (Wind)",
                "Damage Reduction", "Movement speed", "Dodge", "Counterattack", "Critical Resistance",
                "Chakra Natures contrast", "Chakra Natures contrast Resistance" };
        // 28 entries. Indexes 11 to 20 hold the Hokage points grouped as the five armour slots
        // followed by weapon, rope, ironclaw, flute and bag. That is not the alternating order of
        // hokagePointNames: index 11 here and hokagePointNames[0] are both the headband, but index
        // 12 is clothes while hokagePointNames[1] is the weapon.
        pointStatNames = new String[] { "Increase EXP from monsters", "Wealth point", "Diligence point", "Weekly diligence point",
                "Assets point", "Weekly assets point", "Enhancement point", "Weekly enhancement point",
                "Monthly arena point", "Training point", "Recharge point", "Hokage Headband point",
                "Hokage Clothes point", "Hokage Gloves point", "Hokage Pants point", "Hokage Shoes point",
                "Hokage Weapon point", "Hokage Rope point", "Hokage Ironclaw point", "Hokage Flute point",
                "Hokage Shinobi Bag point", "Potential book (Low)", "Potential book (Medium)", "Potential book (High)",
                "Skill book (Low)", "Skill book (Medium)", "Skill book (High)", "Glutinous rice" };
        refineTabs = new String[] { "Refined", "crystal", "Gem", "Socket" };
        String[] titleNames = { " None ", " Sublime", "Outstanding", "Mausoleum", "The World", "Defensive", "Mixture", "Chef",
                "Long Tears", "VIP", "Infinite Song" };
        // Assigns classDescriptions again here, so the result does not depend on whether
        // initCharacterSelectTexts ran before this method.
        classDescriptions = new String[] { "Class: Sword\nType: Melee\nChakra Nature: Thunder\nDifficulty: Hard\nSensei: Hatake Kakashi",
                "Class: Shuriken\nType: Range\nChakra Nature: Earth\nDifficulty: Easy\nSensei: Sarutobi Asuma",
                "Class: Wand\nType: Range\nChakra Nature: Water\nDifficulty: Hard\nSensei: Yuhi Kurenai",
                "Class: Scimitar\nType: Range\nChakra Nature: Fire\nDifficulty: Medium\nSensei: Maito Gai",
                "Class: Dagger\nType: Melee\nChakra Nature: Wind\nDifficulty: Medium\nSensei: Umino Iruka" };
        String[] serverAddressLabels = { " Ip:", "Port:" };
        String[] addFriendLabels = { "Add friend 1", "Add friend 2", "Add friend 3", "Add friend 4", "Add friend 5", "Add friend 6",
                "Add friend 7", "Add friend 8", "Add friend 9", "Add friend 10" };
        // Each shop pair holds the plain shop at index 0 and its locked-silver version at index 1;
        // the grocery and tavern names at index 0 keep a trailing space.
        potionShopNames = new String[] { "Potions", "Potions (Locked silver)" };
        groceryShopNames = new String[] { "Grocery ", "Grocery (Locked silver)" };
        tavernShopNames = new String[] { "Tavern ", "Tavern (Locked silver)" };
        specialEquipmentTabs = new String[] { "Cloak", "Tanto", "Secret scroll", "Pet", "Clothes" };
        // This order (Thunder, Earth, Water, Fire, Wind) is shared by classDescriptions, the
        // nature entries in attackStatNames, and the start of defenseStatNames. Reordering one of
        // these arrays breaks index matching with the others.
        chakraNatureNames = new String[] { "Thunder", "Earth", "Water", "Fire", "Wind" };
        // silverTypes, and goldTypes below, keep a trailing space on index 0.
        silverTypes = new String[] { "Silver ", "Locked silver" };
        String[] crystalNames = { "Crystals", "Locked Crystal" };
        // Ten slots that alternate between armorSlots and the weapon/accessory entries: headband,
        // weapon, clothes, rope, gloves, and so on. hokagePointNames uses the same alternating
        // order, so index i in both arrays names the same slot.
        allEquipmentSlots = new String[] { headbandLabel, weaponSlotLabel, clothesText, ropeText, gloveText, ironClawText, pantsText,
                fluteText, shoesText, shinobiBagText };
        // Index 0 is female and index 1 is male. pronouns, pronouns2, siblingTitles,
        // siblingTitles2, siblingWords and honorifics follow this order, so one gender index
        // selects the matching word in each.
        genderNames = new String[] { "Female", "Male" };
        // Index 0 keeps a trailing space: "gold ".
        currencyNames = new String[] { "gold ", "locked gold", "silver", "locked silver", "crystal" };
        // Same five labels and order as equipmentSlots, but held in a separate array object.
        // Changing one array does not affect the other.
        armorSlots = new String[] { headbandLabel, clothesText, gloveText, pantsText, shoesText };
        // Same order as weaponSlots[1] to weaponSlots[4], but a separate array.
        accessorySlots = new String[] { ropeText, ironClawText, fluteText, shinobiBagText };
        goldTypes = new String[] { "Gold ", "Locked gold" };
        // Ordered from the largest unit to the smallest: month, week, day, hour, minute, second.
        timeUnits = new String[] { " month ", "week", "day", "hour", "minute", "second" };
        // Nine tabs. "Dismantle" appears at both index 3 and index 6, so only the index tells the
        // two apart.
        forgeTabs = new String[] { "Stone merge", "Enhance", "Upgrade", "Dismantle", "Move Equipment", "Socket", "Dismantle",
                "Skin merge", "Skin dismantle" };
        // Index 2 holds a '#' token for the number of turns left.
        discountLabels = new String[] { "Old price:", "New price:", "Left: # buying turn", "Out of stock" };
        // One sentence split across the two entries.
        dismantleNotes = new String[] { "- After dismantle enhanced equipment", "will return to its original state" };
        shopAreaTabs = new String[] { "Gold area", "Locked gold", "Rank Area", "Promotion" };
        tradeModeTabs = new String[] { "Buy", "Sold" };
        proximityStates = new String[] { "near", "timeout" };
        // Holds ten entries, and the last three are empty strings. Any lookup by index expects a
        // length of 10.
        seashellGameLabels = new String[] { "Available seashells:", "Bet Level:", "Start", "Seashell", "Reward", "Shell", "Next", "", "",
                "" };
        blessingLabels = new String[] { " Blessing ", "Begin" };
        String[] areaStateLabels = { "Area", "(crowded)", "(full)" };
        // 14 entries: a title at index 0, labels at 1 to 12, and at index 13 the text for when the
        // player has not joined a group.
        groupPanelLabels = new String[] { " Group", "Find group", "Create group", "Name:", "Class:", "Level:", "Leave group",
                "Lock group", "Kick", "Abdicate", "Make friends", "View information", "Talk",
                "You have not joined a group yet." };
        // Eleven captions; several end with a space so that the value appended after them keeps a
        // gap.
        skillInfoLabels = new String[] { "Remaining points:", "point", "Skill:", "Required level:", "Maximum level: ",
                "Current level: ", "Next level: ", "Mp used:", "Casting time: ", "Attack range: ", "Maximum target: " };
        String[] potentialModeLabels = { "' Default ", "Plus points" };
        // Both end with a space before the value that follows.
        maintainLabels = new String[] { "Maintain: ", "Left: " };
        clanTabs = new String[] { "Information", "Member", "Item", "SPK", "View log" };
        String[] clanInfoLabels = { "Clan:", "Level:", "Chief:", "Member:", "Experience:", "Budget:", "Established:",
                "Contribution:", "Maintenance fee:", "Upgrade fee:" };
        // Four choices in a fixed order; the index selects the option.
        deathOptions = new String[] { "Sit still", "Back to village", "Return", "Revive" };
        String[] statusLabels = { "Status", "White", "Green", "Red" };
        // Eleven entries: the HP, MP and attack range captions, then eight switch labels.
        autoSettingLabels = new String[] { "HP: ", "MP:", "Attack range:", "Use support skill", "Use food", "Use gold to revive",
                "Auto drink wine", "Auto merge stone", "Auto go back when die", "Auto clean garbage",
                "Skip Spirit Beast" };
        String[] reviveOptions = { "Use gold to revive", "Return" };
        // Two guides, one per entry. Each guide is a single "\n"-separated block that is shown as
        // written.
        potentialGuides = new String[] { "Power: increase attack (suggested increase by 35%)\nChakra: increase attack, critical, HP, MP, agility (suggested increase 20%)\nMp: increase Mp (suggested increase 10%)\nHp: increase Hp (suggested increase 35%)\nBelow level 15 able to reset points for free at martial arts Sensei.\nNote: Maximum points for critical is 2.500, if exceed the limit then 1 critical point will increase 2 points attack",
                "Don't use power to attack\nChakra: increase attack, critical, HP, MP, dodge (suggested increase 20%)\nBase Mp: increase Mp and attack (suggested increase 40%)\nBase Hp: increase Hp (suggested increase 40%)\nPlayers under level 15 can reset potential points freely at their Sensei.\nNote: Maxium critical is 2500. If exceeding 2500, 1 critical will increase attack by 2." };
        String[] positionLabels = { "Position:" };
        autoTabs = new String[] { "Auto", "Pick up", "Config", "Hotkey" };
        // Follows the slot order of allEquipmentSlots. For example, index 1 is the weapon point,
        // and allEquipmentSlots[1] is weaponSlotLabel.
        hokagePointNames = new String[] { "Hokage Headband point", "Hokage Weapon point", "Hokage Clothes point", "Hokage Rope point",
                "Hokage Gloves point", "Hokage Ironclaw point", "Hokage Pants point", "Hokage Flute point",
                "Hokage Shoes point", "Hokage Shinobi Bag point" };
        // Nine entries; the one at index 8, " Chat optimize", starts with a space.
        newsFilterOptions = new String[] { "Surrounding News", "World News", "Village News", "System News", "Clan News", "Group News",
                "Private News", "Class News", " Chat optimize" };
        growthTabs = new String[] { " Children", "Training", "Enhance", "Recharge a lot" };
        weeklyRankTabs = new String[] { "Assets ", "Diligence", "Enhance", "Contribution" };
        // Three texts, one per index; the field is declared among initLabels' fields but is set
        // only here.
        pkModeDescriptions = new String[] { "- This is Peaceful Mode, Can't attack other player.",
                "- Character in this state, can attack without earning PK.", "- Can attack anyone and earn PK." };
        disguiseTabs = new String[] { "Disguise", "Tanto" };
        playerInfoColumns = new String[] { "Name", "Level", "Class", "Level PK", "Wealth points", "Cloak", " Diligence" };
        // Eight memory thresholds, smallest first, with a comma as the decimal mark, as in
        // "1,1GB".
        ramRequirementOptions = new String[] { "RAM is from 350M", "RAM is from 450M", "RAM is from 550M", "RAM is from 750M",
                "RAM is from 850M", "RAM is from 1GB", "RAM is from 1,1GB", "RAM is from 1,2GB" };
        // loginMenuItems reads index 3 ("Setting") and index 1 ("Keyboard") from this array. That
        // is why it must be assigned first, and why reordering it changes the login menu.
        settingsMenuItems = new String[] { "Clear Cache", "Keyboard", "Fanpage", "Setting", "Music" };
        // 16 shop names; the index selects one.
        shopNames = new String[] { "Potion", "Grocery", "Food store", "Supreme Building", "Weapon", "Clothes", "Accessory",
                "Chest", "Weapon (None-Class)", "Training Expert", "Treasure Chest", "Deal", "Exchange Crystal", "Wish",
                "Rankings", "Giftcode" };
        // Six fixed positions. Entries 1 and 4 are taken from settingsMenuItems and entry 0 from
        // eventLabel, so those sources must already be set at this point.
        loginMenuItems = new String[6];
        loginMenuItems[0] = eventLabel;
        // Takes the same String object that settingsMenuItems holds at index 3, not a copy.
        loginMenuItems[1] = settingsMenuItems[3];
        loginMenuItems[2] = "Nh\u1eadn qu\u00e0";
        loginMenuItems[3] = "\u0110\u1ed5i t\u00e0i kho\u1ea3n";
        loginMenuItems[4] = settingsMenuItems[1];
        loginMenuItems[5] = "Tho\u00e1t";
        // Eleven entries, Lv2 to Lv12, so index i names level i + 2.
        stoneBelowOptions = new String[] { "Stone below Lv2", "Stone below Lv3", "Stone below Lv4", "Stone below Lv5", "Stone below Lv6",
                "Stone below Lv7", "Stone below Lv8", "Stone below Lv9", "Stone below Lv10", "Stone below Lv11",
                "Stone below Lv12" };
        // Index 0 is the heading; indexes 1 to 4 are the field captions.
        cardRechargeLabels = new String[] { "Please input information", "Card ID:", "Serial:", "Recharge Amount", "Card brand:" };
        mainMenuItems = new String[] { "Activity", "Shop", "Mail", "Market", "Welfare", "Rank in g", "Treasure", "Privilege" };
        // Index 0 is the "Auto pick:" caption and indexes 1 to 5 are the choices.
        autoPickOptions = new String[] { "Auto pick:", "Stone", "All equipment", "Event item", "Other item", "Pick good item" };
        secretScrollWords = new String[] { "Secret", "Scroll" };
        battlefieldTabs = new String[] { "Battlefield" };
        villageFilters = new String[] { "All", "Stone Village", "Leaf Village" };
        // Five amounts as text, 100 to 500 in steps of 100.
        goldAmountOptions = new String[] { "100 golds", "200 golds", "300 golds", "400 golds", "500 golds" };
        exchangeEquipmentLabels = new String[] { "Exchange", "Equipment" };
        battlePointLabels = new String[] { "Point", "ATK", "DEF" };
        exchangeTabs = new String[] { "Exchange" };
        relationshipTabs = new String[] { "Friends", "Enemy", "Recent " };
        silverTabs = new String[] { "Silver" };
        submitItemTabs = new String[] { "Submit item" };
        missionTabs = new String[] { "Main", "Sub", "Achievement" };
        chatContactTabs = new String[] { "Private", "Search ", "Recent" };
        qualifyingTabs = new String[] { "Qualifying round" };
        String[] androidPaymentMethods = { "Google", "Recharging Card" };
        String[] rechargePackages = { "0.99 USD receive 20 golds", "4.99 USD receive 110 golds", "9.99 USD receive 225 golds",
                "19.99 USD receive 455 golds", "29.99 USD receive 685 golds", "49.99 USD receive 1155 golds",
                "99.99 USD receive 2325 golds" };
        // Nine requirement lines; only the numbers and the currency differ between them.
        crystalRequirementMessages = new String[] { "Need 5 Active Force, 1 unlocked Crystals", "Need 50 Active Force, 10 unlocked Crystals",
                "Need 500 Active Force, 100 unlocked Crystals", "Need 30 Active Force, 5 unlocked Crystals",
                "Need 70 Active Force, 10 unlocked Crystals", "Need 35 Active Force, 5 Bakugan Stones",
                "Need 35 Active Force, 5 Sharingan Stones", "Need 35 Active Force, 5 Rinnegan Stones",
                "Need 50 Active Force, 3 Myoboku Stones" };
        kageNames = new String[] { "Kazekage", "Mizukage", "Tsuchikage", "Sennin" };
        myobokuGemWords = new String[] { "Gem", "Myoboku" };
        // Replaces the nine names set by initCharacterSelectTexts with these nine. The array keeps
        // the same length but holds different text.
        characterNames = new String[] { "Uchiha Sasuke", "Nara Shikamaru", "Inuzuka Kiba", "Hyuga Neji", "Uzumaki Naruto",
                "Haruno Sakura", "Yamanaka Ino", "Hyuga Hinata", "Tenten" };
        String[] applePaymentMethods = { "Apple", "Recharging Card" };
        // pronouns and pronouns2 hold equal texts in separate arrays, as do siblingTitles and
        // siblingTitles2, so changing an element in one leaves its twin as it was.
        pronouns = new String[] { "She", "He" };
        pronouns2 = new String[] { "She", "He" };
        siblingTitles = new String[] { "Big sis", "Big bro" };
        siblingTitles2 = new String[] { "Big sis", "Big bro" };
        siblingWords = new String[] { "sister", "brother" };
        honorifics = new String[] { "Ms", "Mr" };
        // Index 6 is an empty string, and "Setting" appears at both index 2 and index 12. Entries
        // are looked up by position, so keep the count at 14 and each entry's index unchanged.
        systemMenuItems = new String[] { "Image Quality", "Clear Cache", "Setting", "Homepage", "Fanpage", "Sign out", "", "Mission",
                "Relationship", "Team", "Clan", "Gift", "Setting", "Change character" };
        titleOptions = new String[] { "Title" };
        crystalTypes = new String[] { "Locked Crystal", "unlocked Crystals" };
        characterSubTabs = new String[] { "Character", "Sub" };
        // The week starts on Monday: index 0 is "Mon" and index 6 is "Sun".
        weekdayNames = new String[] { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
        welfareRewardTabs = new String[] { "Daily rewards", " Weekly rewards", "Level up", "Daily Consumption", "Weekly Consumption" };
        guideTabs = new String[] { "Schedule", "News", "Manual", "Get Stronger" };
        rankShopNames = new String[] { "Grocery (Rank 1)", "Potion (Rank 2)", "Food store (Rank 3)", "Chest (Rank 4)",
                "Blacksmith (Rank 5)" };
        topEventTabs = new String[] { "Top", "Event", "Weekly", "Reward" };
        rechargeTabs = new String[] { "Daily", "Weekly", "Continuous", "3 Levels", "Single" };
        // Tab labels that contain \n, such as "Reward\nfor everyone", are split over two lines.
        monthlyCardTabs = new String[] { "Monthly Card", "Reward\nfor everyone" };
        investPackTabs = new String[] { "Luxury Pack", "VIP Pack", "Reward\nfor everyone" };
        rankEventTabs = new String[] { "Rank", "Server Rank", "Reward\nfor everyone", "Spin" };
        treasureChestTabs = new String[] { "Treasure Chest", "Make" };
        String[] blankLabels = { "" };
        nameColors = new String[] { "White", "Blue", "Red" };
        // Five categories, while weeklyRankTabs above has four, so the monthly arena entry at
        // index 4 has no tab at the same index.
        weeklyRankCategories = new String[] { "Asset (weekly)", " Diligence (weekly)", "Enhance (weekly)", "Contribution (weekly)",
                "Arena (monthly)" };
        // Five levels from 10x to 50x: index i names (i + 1) * 10, so index 2 is 30x.
        highClassedLevels = new String[] { "Hight-classed 10x", "Hight-classed 20x", "Hight-classed 30x", "Hight-classed 40x",
                "Hight-classed 50x" };
        activityNames = new String[] { "Shinobi Knowledge", "High-classed Shinobi", "Death Forest", "Shinobi Congress",
                "Shinobi War III", "Tailed Beast Battle", "Week end Fishing", "Myoboku", "Shinobi War IV" };
        String[] rechargeRankTabs = { "Recharge Rank", "General Rank", "Reward\nfor everyone" };
        configTabs = new String[] { "Config", "Screen" };
        // Four fixed sizes at indexes 0 to 3; index 4 is the choice to set a size.
        resolutionOptions = new String[] { "Resolution 800x480", "Resolution 960x640", "Resolution 1024x600", "Resolution 1200x720",
                "Choose to change size" };
        // Index 0 is the label; indexes 1 and 2 are two confirmation texts.
        fullscreenLabels = new String[] { "Fullscreen", "Turn off Fullscreen need to re-download data. click to continue?",
                "Fullscreen need to re-download data, Fullscreen mode will make character smaller (Only for high Screen Resolution). click to continue?" };
        serverTags = new String[] { "LAST TIME", "NEW", "HOT" };
        // Seven thresholds from level 60 down to 10, highest first.
        hpPotionOptions = new String[] { "Use HP Potion below Lv60", "Use HP Potion below Lv55", "Use HP Potion below Lv50",
                "Use HP Potion below Lv40", "Use HP Potion below Lv30", "Use HP Potion below Lv20",
                "Use HP Potion below Lv10" };
        // Eight numeric range values in ascending order, then "Unlimited" as the last option at
        // index 8.
        rangeOptions = new String[] { "100", "150", "200", "250", "300", "400", "500", "600", "Unlimited" };
        // Nine actions: four cells, four directions, then the target change.
        hotkeyActions = new String[] { "Cell No.1", "Cell No.2", "Cell No.3", "Cell No.4", "Go up", "Go down", "Go left", "Go right",
                "Change target" };
        // Index i is "Stone below Lv(i+2)". For example, index 0 is Lv2 and index 8 is Lv10.
        // stoneBelowOptions continues the same pattern up to Lv12.
        stoneMergeOptions = new String[] { "Stone below Lv2", "Stone below Lv3", "Stone below Lv4", "Stone below Lv5", "Stone below Lv6",
                "Stone below Lv7", "Stone below Lv8", "Stone below Lv9", "Stone below Lv10" };
        eventRewardTabs = new String[] { "Event", "Reward" };
        // Index 0 picks every stone. Indexes 1 to 10 pick stones from Lv2 to Lv11, and index 11
        // picks only Lv12. The level is therefore index + 1 only for indexes 1 to 11.
        stonePickOptions = new String[] { "Pick all stone", "Pick Stone from Lv2", "Pick Stone from Lv3", "Pick Stone from Lv4",
                "Pick Stone from Lv5", "Pick Stone from Lv6", "Pick Stone from Lv7", "Pick Stone from Lv8",
                "Pick Stone from Lv9", "Pick Stone from Lv10", "Pick Stone from Lv11", "Only pick Stone from Lv12" };
        // Index 0 means no filter. After that, index i is "Under i+1 graphs", so index 14 is 15.
        graphFilterOptions = new String[] { "All", "Under  2 graphs", "Under  3 graphs", "Under  4 graphs", "Under  5 graphs",
                "Under  6 graphs", "Under  7 graphs", "Under  8 graphs", "Under  9 graphs", "Under  10 graphs",
                "Under  11 graphs", "Under  12 graphs", "Under  13 graphs", "Under  14 graphs", "Under  15 graphs" };
        trophyTabs = new String[] { "Trophy" };
        pillTabs = new String[] { "Pill" };
        // Nine levels, so index i names level i + 1.
        seashellLevelRewards = new String[] { "(Level 1) Seashells", "(Level 2) 10 Seashells", "(Level 3) Seashells Chest",
                "(Level 4) Pill Box Lv 1", "(Level 5) Pill Box Lv 2", "(Level 6) Bakugan Gem",
                "(Level 7) Sharingan Gem", "(Level 8) Rinnegan Gem", "(Level 9) Myoboku Gem" };
        // Each gem pair holds the generic word at index 0 and the gem's own name at index 1, the
        // same shape as myobokuGemWords.
        bakuganGemWords = new String[] { "Gem", "Bakugan" };
        sharinganGemWords = new String[] { "Gem", "Sharingan" };
        rinneganGemWords = new String[] { "Gem", "Rinnegan" };
        mountGearNames = new String[] { "Saddle", "Bridle", "Whip", "Mask", "Nail", "Pedal" };
        talismanExchangeLabels = new String[] { "Exchange Explosion Talisman", "Equipment" };
        updateDataMessages = new String[] { "Update the data #. Please connect", "Internet before downloading" };
        connectErrorLines = new String[] { "Can't connect to the server.", "There's problem with your internet connection or",
                "server's under maintenance." };
        // Index 0 keeps auto play running; index i from 1 to 5 reconnects after i hours, so index
        // 3 means three hours.
        autoReconnectOptions = new String[] { "- Use auto continuously", "- Reconect after 1 hour in auto",
                "- Reconect after 2 hours in auto", "- Reconect after 3 hours in auto",
                "- Reconect after 4 hours in auto", "- Reconect after 5 hours in auto" };
        // Must stay last: initLabels copies texts and arrays set above, and calling it earlier
        // would copy empty or null values.
        initLabels();
    }

    /**
     * Each text field starts as "" and gets its real text from initStrings, which the static block
     * at the end of the class calls. The array fields further down start as null until that call.
     */
    public static String useSilverLabel = "";

    public static String useLockedSilverLabel = "";

    public static String talismanLabel = "";

    public static String crystalSlotsFullMessage = "";

    public static String storeLabel2 = "";

    public static String marketLabel = "";

    public static String selectItemsSellLabel = "";

    public static String leftLabel = "";

    public static String notificationLabel = "";

    public static String tradeTitle = "";

    public static String transferSilverLabel = "";

    public static String transferSilverPrompt = "";

    public static String transactionFullMessage = "";

    public static String lockedTitle = "";

    /**
     * Holds a '#' token once initStrings has run; with 5 in its place it reads "Wait 5 seconds".
     */
    public static String waitSecondsLabel = "";

    public static String settingLabel = "";

    public static String equipmentSpareMessage = "";

    public static String partyLabel = "";

    public static String expLabelShort = "";

    public static String systemLabel = "";

    public static String receiveLabel2 = "";

    public static String backgroundSoundLabel = "";

    public static String effectsSoundToggle = "";

    public static String chestDescription = "";

    public static String clearCacheMessage = "";

    public static String loadGoldLabel = "";

    public static String hotkeyTitle = "";

    public static String groupNotFoundMessage = "";

    public static String emptyString = "";

    public static String bugReportLabel = "";

    public static String contentLabel = "";

    public static String trainingTitle = "";

    public static String defaultKeyboardLabel = "";

    public static String systemKeyboardLabel = "";

    public static String hidePlayersLabel = "";

    public static String hideEffectsLabel = "";

    public static String enterFriendNameLabel = "";

    public static String rankingBoardLabel = "";

    public static String rankLabel = "";

    public static String nameLabel = "";

    public static String accumulationLabel = "";

    public static String socketGemLabelLong = "";

    public static String sandVillageLabel = "";

    public static String leafVillageLabel = "";

    public static String viewInformationLabel = "";

    public static String makeFriendLabel = "";

    public static String privateChatLabel = "";

    public static String levelTenMessage = "";

    public static String priceOfLockedSilverMessage = "";

    public static String oneGoldLabel = "";

    public static String quantitySoldLabel = "";

    public static String feeLabel = "";

    public static String availableLabelShort = "";

    public static String lockedSilverSuffix = "";

    public static String billLabel = "";

    public static String notEnoughSilverLabel = "";

    public static String collectLabel = "";

    public static String goldSuffix = "";

    public static String receiveChestLabel = "";

    public static String winLabel = "";

    public static String beginLabel = "";

    public static String nextLabel = "";

    public static String chestRewardLabel = "";

    public static String rewardColonLabel = "";

    public static String activeForceSuffix = "";

    public static String seashellSuffix = "";

    public static String silverOrSuffix = "";

    public static String lockedGoldOrSuffix = "";

    public static String orSuffix = "";

    public static String stoneLevelSuffix = "";

    public static String notLuckyMessage = "";

    public static String exchangeLabelColon = "";

    public static String subtractedMessage = "";

    public static String noSkillMessage = "";

    public static String accountLimitMessage = "";

    public static String pleaseWaitMessage = "";

    public static String plusLabel = "";

    public static String cancelButtonLabel = "";

    public static String hideButton = "";

    public static String createLabel = "";

    public static String rangeOfTeamLabel = "";

    public static String secondsLabel = "";

    public static String passiveSkillLabel = "";

    public static String levelLabel = "";

    public static String notLearnedLabel = "";

    public static String maxLevelReachedMessage = "";

    public static String currentLevelLabel = "";

    public static String nextLevelLabel = "";

    public static String viewInformationLabel2 = "";

    public static String pointSuffix = "";

    public static String guideLabel = "";

    public static String hpLabel = "";

    public static String mpLabel = "";

    public static String skillInfoHiddenMessage = "";

    public static String constructingLevelLabel = "";

    public static String constructingExpLabel = "";

    public static String availableLabel2 = "";

    public static String forceSuffix = "";

    public static String crystalsNotLockedSuffix = "";

    public static String socketLabel = "";

    public static String levelLower = "";

    public static String socketGemRemoveMessage = "";

    public static String pkLevelSuffix = "";

    public static String clanLabel2 = "";

    public static String memberLabel = "";

    public static String chiefLabel = "";

    public static String viceChiefLabel = "";

    public static String eldersLabel = "";

    public static String titleLabel = "";

    public static String noClanMessage = "";

    public static String systemLabel2 = "";

    public static String viewAllLabel = "";

    public static String notificationLabel2 = "";

    public static String remindLabel2 = "";

    public static String deleteAllMessage = "";

    public static String noSuffixMessage = "";

    public static String friendsLabel2 = "";

    public static String partyLabel2 = "";

    public static String inviteToGroupLabel = "";

    public static String sendMailLabel2 = "";

    public static String continueRollLabel = "";

    public static String receiveRewardLabel = "";

    public static String rollCountLabel = "";

    public static String accumulationLabel2 = "";

    public static String accumulationLevelLabel = "";

    public static String clanLabel3 = "";

    public static String leaveClanQuestion = "";

    public static String kickQuestionStart = "";

    public static String leaveClanSuffix = "";

    public static String expelLabel = "";

    public static String appointViceChiefMessage = "";

    public static String appointElderMessage = "";

    public static String kickLabel2 = "";

    public static String paySalaryLabel = "";

    public static String unbanChatLabel2 = "";

    public static String banChatLabel2 = "";

    public static String sendMailLabel3 = "";

    public static String notificationLabel3 = "";

    public static String fundsWithdrawLabel2 = "";

    public static String donateLabel2 = "";

    public static String leaveClanLabel2 = "";

    public static String weeklyContributionLabel2 = "";

    public static String contributionLabel = "";

    public static String clanNameLabel2 = "";

    public static String levelLabel2 = "";

    public static String experienceLabel = "";

    public static String notQualifiedLabel2 = "";

    public static String qualifiedLabel2 = "";

    public static String memberLabel2 = "";

    public static String budgetLabel2 = "";

    public static String stageOpeningLabel = "";

    public static String establishedDateLabel = "";

    public static String silverSuffix = "";

    public static String gameBugLabel = "";

    public static String cardErrorLabel = "";

    public static String methodLabel2 = "";

    public static String titleLabel2 = "";

    public static String transferSuccessMessage = "";

    public static String enhancementExchangedMessage = "";

    public static String transferTypeMessage = "";

    public static String transferGradeMessage = "";

    public static String enhancedEquipmentLabel2 = "";

    public static String equipmentNotEnhancedMessage = "";

    public static String transferringTalismanMessage = "";

    public static String transferredEnhancementMessage = "";

    public static String needTransferMessage = "";

    public static String cannotTransferTwoTypesMessage = "";

    public static String onlySameGradeMessage = "";

    public static String highTalismanRequiredMessage = "";

    public static String mediumTalismanRequiredMessage = "";

    public static String lockedAfterTransferMessage = "";

    public static String reviveCostMessage2 = "";

    public static String youHaveBeenLabel = "";

    public static String seriouslyInjuredLabel = "";

    public static String injuredLabel = "";

    public static String selectActionMessage = "";

    public static String retryLabel = "";

    public static String quitGameLabel = "";

    public static String putFragmentsMessage = "";

    public static String feesMessage = "";

    public static String downloadLabel2 = "";

    /**
     * When initLabels runs, loadingLabel is built from this text plus a space.
     */
    public static String versionLabel = "";

    public static String tryYourLuckLabel = "";

    public static String missLabel = "";

    public static String expLabel2 = "";

    public static String silverLabel2 = "";

    public static String lockedSilverLabel = "";

    public static String goldLabel2 = "";

    public static String lockedGoldLabel = "";

    public static String sellLabel2 = "";

    public static String buyLabel2 = "";

    public static String cancelTransactionLabel2 = "";

    public static String tradingLockedSilverLabel = "";

    public static String numberLabel2 = "";

    public static String traderLabel2 = "";

    public static String lockedSilverAmountLabel2 = "";

    public static String ratioPerGoldLabel = "";

    public static String lockedSilverSuffix2 = "";

    public static String giftLabel2 = "";

    public static String giftcodeMessage = "";

    public static String availableLabel3 = "";

    public static String enterSilverAmountMessage = "";

    public static String incorrectInfoMessage = "";

    public static String timeLabel = "";

    public static String accumulationLabel3 = "";

    public static String trophyLabel2 = "";

    public static String waitLabel = "";

    public static String leftLabel2 = "";

    public static String inputIncorrectMessage = "";

    public static String notEnoughSilverTransferMessage = "";

    public static String forSaleLabel = "";

    public static String distributionLabel2 = "";

    public static String expiredDateLabel2 = "";

    public static String classPrefix2 = "";

    public static String requiredLevelLabel2 = "";

    public static String requiredValueLabel2 = "";

    public static String requiredWealthLabel2 = "";

    public static String requiredGenderLabel2 = "";

    public static String chakraNatureLabel2 = "";

    public static String lockedLabel2 = "";

    public static String notLockedLabel2 = "";

    public static String exchangeCrystalsMessage = "";

    public static String inKinkakuMessage = "";

    public static String canBeStackedLabel = "";

    public static String buyingPriceLabel = "";

    public static String sellingPriceLabel2 = "";

    public static String trainingExaltingLabel = "";

    public static String enhancementExaltingLabel = "";

    public static String invisibleExaltingLabel = "";

    public static String treasureLocationLabel = "";

    public static String locationLabel = "";

    public static String inspectLabel2 = "";

    public static String subLabel = "";

    public static String disposeQuestionLabel = "";

    public static String secretScrollFullMessage2 = "";

    public static String buyItemPriceQuestion = "";

    public static String itemSlotsFullMessage = "";

    public static String sendLabel = "";

    public static String doneLabel = "";

    public static String createClanLabel = "";

    public static String clanNameLabel3 = "";

    public static String onlineLabel2 = "";

    public static String populationLabel = "";

    public static String inviteFriendsLabel = "";

    public static String acceptFriendInvitationLabel = "";

    public static String disagreeLabel = "";

    public static String deleteFriendLabel = "";

    public static String removeEnemiesLabel = "";

    public static String topicLabel2 = "";

    public static String senderLabel2 = "";

    public static String attachmentLabel2 = "";

    public static String cannotDeleteAttachmentMessage = "";

    public static String deletedMessagesWarning = "";

    public static String emptyThemeLabel2 = "";

    public static String enterContentLabel2 = "";

    public static String sendLabel2 = "";

    public static String receiverLabel2 = "";

    public static String itemsLabel2 = "";

    public static String feeLabel2 = "";

    public static String goToInventoryMessage = "";

    public static String enterReceiverNameMessage = "";

    public static String notEnoughSilverSendMessage = "";

    public static String topicIncorrectMessage2 = "";

    public static String receiverIncorrectMessage2 = "";

    public static String chooseAllLabel2 = "";

    public static String deleteSelectedLabel2 = "";

    /**
     * initLabels copies this text into deleteReadLabel; deleteSelectedLabel2, chooseAllLabel2 and
     * writeLetterLabel2 nearby are copied the same way into their counterparts without the 2.
     */
    public static String deleteReadLabel2 = "";

    public static String writeLetterLabel2 = "";

    public static String leftLabel3 = "";

    public static String hasAttachmentsLabel = "";

    public static String pickupBeforeDeleteMessage = "";

    public static String noMessagesToDeleteMessage = "";

    public static String missionLabel = "";

    public static String enterSubjectMessage = "";

    public static String areaLabel = "";

    public static String attachedToHotkeysLabel = "";

    public static String duelLabel2 = "";

    public static String killLabel2 = "";

    public static String joinClanRequest2 = "";

    public static String inviteClanRequest2 = "";

    public static String npcListLabel2 = "";

    public static String enterClanNameLabel2 = "";

    public static String challengePrompt2 = "";

    public static String betPromptMessage = "";

    public static String allBackupUsedMessage = "";

    public static String itemsSoldOutMessage = "";

    public static String mailSentMessage = "";

    public static String tradeQuestion = "";

    public static String successfulTransactionMessage = "";

    public static String sentFriendInvitationMessage = "";

    public static String skillAutoUseMessage = "";

    public static String levelNotAllowedMessage = "";

    public static String clanListLabel = "";

    public static String socketMaxTypesMessage = "";

    public static String expandSocketCostMessage = "";

    public static String socketSlotLimitMessage = "";

    public static String openedSocketTypesMessage = "";

    public static String openedLabel2 = "";

    public static String chestOpenMessage2 = "";

    public static String mediumStoneLabel2 = "";

    public static String inviteGroupQuestion = "";

    public static String duelQuestion = "";

    public static String offlineTimeLabel = "";

    public static String redGanodermaTimeLabel = "";

    public static String receivedExpLabel = "";

    public static String redGanodermaExpMessage = "";

    public static String challengeArenaQuestion = "";

    public static String levelSuffix2 = "";

    public static String wealthSuffix = "";

    public static String wasLabel = "";

    public static String ofClanLabel = "";

    public static String inviteClanQuestion = "";

    public static String startDuelLabel = "";

    public static String killingStateOnMessage2 = "";

    public static String startedKillingMessage = "";

    public static String killingCanceledMessage = "";

    public static String canceledKillingMessage = "";

    public static String andLabel = "";

    public static String duelDrawMessage = "";

    public static String wonDuelMessage = "";

    public static String joinGroupQuestion = "";

    public static String distributePointMessage = "";

    public static String distributeSkillPointMessage = "";

    public static String treasureMapMessage = "";

    public static String treasureNearbyMessage = "";

    public static String activeForceLabel = "";

    public static String areaLabel2 = "";

    public static String notOpenLabel2 = "";

    public static String latestLabel2 = "";

    public static String priceLabel2 = "";

    public static String itemTypeLabel2 = "";

    public static String saleTimeLabel2 = "";

    public static String sellerNameLabel2 = "";

    public static String searchByLabel2 = "";

    public static String sortByLabel2 = "";

    public static String priceLabel3 = "";

    public static String timeLabel2 = "";

    public static String feeLabel3 = "";

    public static String sellerPriceLabel = "";

    public static String itemsBeingSoldLabel = "";

    public static String timeLabel3 = "";

    public static String buyLabel3 = "";

    public static String invalidSellingPriceMessage = "";

    public static String notEnoughLockedSilverPayMessage = "";

    public static String dailyFreeGoldMessage = "";

    public static String notEnoughSilverBuyMessage = "";

    public static String agreeBuyMessage = "";

    public static String withPriceOfLabel = "";

    public static String silverQuestionSuffix = "";

    public static String eliteLabel = "";

    public static String leaderLabel = "";

    public static String smallStonesLabel2 = "";

    public static String takeHomeLabel = "";

    public static String escortLabel = "";

    public static String levelLabel3 = "";

    public static String enterGoldAmountMessage = "";

    public static String goldUsedForBuyingLabel = "";

    public static String availableLabel4 = "";

    public static String highQualityImageLabel = "";

    public static String mediumQualityImageLabel = "";

    public static String lowQualityImageLabel = "";

    public static String veryLowQualityImageLabel = "";

    public static String doNotShowNextTimeLabel = "";

    public static String imageQualityChangeMessage = "";

    /**
     * Read twice by initLabels: once as menuOptions[4] and once as the text of stoneBelowLabel.
     */
    public static String imageQualityLabel = "";

    /**
     * initLabels copies this text into ramMinimumLabel, and ramNotEnoughMessage below into
     * dealMessage.
     */
    public static String minRamMessage = "";

    public static String ramNotEnoughMessage = "";

    public static String salaryReceiverLabel = "";

    public static String enterSalaryLabel = "";

    public static String incorrectInfoMessage2 = "";

    public static String pleaseWaitMessage2 = "";

    public static String exitGameQuestion = "";

    public static String currentBudgetLabel = "";

    public static String enterSilverAmountMessage2 = "";

    public static String incorrectInfoMessage3 = "";

    public static String completeLabel = "";

    public static String receiveLabel3 = "";

    public static String cancelLabel2 = "";

    public static String itemDismantleLabel = "";

    public static String enhanceDismantledMessage = "";

    public static String putEnhancedEquipmentMessage = "";

    public static String enhancementReturnMessage = "";

    public static String itemsToDeliverLabel = "";

    public static String mainLabel = "";

    public static String searchLabel = "";

    public static String finishedJobLabel = "";

    public static String receiveMissionLabel = "";

    public static String requiredLevelLabel3 = "";

    public static String rotatingLabel = "";

    public static String removeSocketGemMessage = "";

    public static String receiveRewardsLabel = "";

    public static String captureLabel = "";

    public static String noMissionMessage = "";

    public static String cancelMissionLabel = "";

    public static String completedAllMissionMessage = "";

    public static String missionColonLabel = "";

    public static String noteGoFindLabel = "";

    public static String requiredLevelSuffixLabel = "";

    public static String noteMissionCompletedLabel = "";

    public static String cancelMissionQuestion = "";

    public static String rewardLabel2 = "";

    public static String groupLabel = "";

    public static String leaveGroupLabel = "";

    public static String lockGroupLabel = "";

    public static String autoJoinGroupLabel = "";

    public static String findLabel = "";

    public static String createGroupLabel = "";

    public static String dismissLabel2 = "";

    public static String groupChatLabel = "";

    public static String leaderLabel2 = "";

    public static String fullLabel = "";

    public static String memberSuffixLabel = "";

    public static String appointGroupLeaderLabel = "";

    public static String kickFromGroupLabel = "";

    public static String applyGroupLabel = "";

    public static String enterAnnouncementLabel = "";

    public static String incorrectInfoMessage4 = "";

    public static String levelUpLabel = "";

    public static String drawLabel2 = "";

    public static String wonLabel2 = "";

    public static String lostLabel = "";

    public static String levelLabel4 = "";

    public static String nameLabel2 = "";

    public static String trophyLabel3 = "";

    public static String wealthLabel2 = "";

    public static String diligenceLabel2 = "";

    public static String practiceLabel2 = "";

    public static String classLabel2 = "";

    public static String clanLabel4 = "";

    public static String lockedSilverSuffix3 = "";

    public static String needLabel2 = "";

    public static String enhanceMaxLevelMessage = "";

    public static String enhanceSuccessMessage = "";

    public static String equipmentEnhancedMessage = "";

    public static String enhanceFailedMessage = "";

    public static String unchangedEquipmentMessage = "";

    public static String equipmentLeveledDownMessage = "";

    public static String putEquipmentToEnhanceMessage = "";

    public static String successRateMinimumMessage = "";

    public static String wasteStoneMessage = "";

    public static String useSilverIfNotEnoughMessage = "";

    public static String levelUpSuccessMessage = "";

    public static String needExplosionCrystalMessage = "";

    public static String maximizeStatLabel = "";

    public static String trainingLabel2 = "";

    public static String putScrollToTrainMessage = "";

    public static String finishTrainingScrollMessage = "";

    public static String needTwoScrollTypesMessage = "";

    public static String scrollMaxLevelMessage = "";

    public static String trainingOrderMessage = "";

    public static String reallyTrainScrollQuestion = "";

    public static String autoSelectLabel = "";

    public static String dayLabel = "";

    public static String hourLabel = "";

    public static String minuteLabel = "";

    public static String hourLabel2 = "";

    public static String dayLabel2 = "";

    public static String secondLabel = "";

    public static String matchLabel = "";

    public static String wonLabel3 = "";

    public static String lostLabel2 = "";

    public static String competingTimeLabel = "";

    public static String leftSuffixLabel = "";

    public static String unexpectedErrorMessage = "";

    public static String increaseContrastLabel = "";

    public static String decreaseContrastLabel = "";

    public static String cumulativeRechargeLabel2 = "";

    public static String rechargeInfoMessage = "";

    public static String socketSuccessMessage = "";

    public static String largeStoneLabel2 = "";

    public static String needFiveHundredMessage = "";

    public static String needHokageWeaponMessage = "";

    public static String putHokageEquipmentLabel = "";

    public static String sageLabel = "";

    public static String myobokuOrderLabel = "";

    public static String smallSilverBarLabel = "";

    public static String kazekageOrderLabel = "";

    public static String tsuchikageOrderLabel = "";

    public static String mizukageOrderLabel = "";

    public static String putEquipmentSocketGemMessage = "";

    public static String pickEquipmentCrystalMessage = "";

    public static String freePlayHoursLabel = "";

    public static String chargedPlayHoursLabel = "";

    public static String level40HoursMessage = "";

    public static String freePlayMessage = "";

    public static String noRewardMessage = "";

    public static String chooseKazekageExchangeMessage = "";

    public static String chooseSageExchangeMessage = "";

    public static String chooseMizukageExchangeMessage = "";

    public static String chooseTsuchikageExchangeMessage = "";

    public static String trainedSuccessMessage = "";

    public static String addCellLabel = "";

    public static String rechargePriceTableLabel = "";

    public static String notYetLabel = "";

    public static String helloSuffix = "";

    public static String expandItemSlotsMessage = "";

    public static String accountLabel = "";

    public static String characterColonLabel = "";

    public static String versionLabel2 = "";

    public static String hokageCloakLabel = "";

    public static String duelLabel3 = "";

    public static String killLabel3 = "";

    public static String fixedMoveLabel = "";

    public static String customMoveLabel = "";

    public static String helloLabel = "";

    public static String wantJoinClanQuestion = "";

    public static String changeOrderLabel = "";

    public static String changeChakraNatureLabel = "";

    public static String chooseKazekageExchangeMessage2 = "";

    public static String chooseMizukageExchangeMessage2 = "";

    public static String chooseTsuchikageExchangeMessage2 = "";

    public static String chooseSageExchangeMessage2 = "";

    public static String needGoldMessage = "";

    public static String selectChakraNatureMessage = "";

    public static String notEnoughMpMessage = "";

    public static String useSupportLabel = "";

    public static String subColonLabel = "";

    public static String area8Message = "";

    public static String titleAfterCloakLabel = "";

    public static String permanentLabel = "";

    public static String mediumSilverBarLabel = "";

    public static String welfareLabel = "";

    public static String collectLabel2 = "";

    public static String enoughEnhancedSetMessage = "";

    public static String notEnoughEnhancedSetMessage = "";

    public static String ignoreResistanceLabel = "";

    public static String increaseLabel2 = "";

    public static String ninjaStoryLegendLabel = "";

    public static String nominateLabel2 = "";

    public static String disposeItemsMessage = "";

    public static String selectServerLabel = "";

    public static String goldsLabel2 = "";

    public static String todayOnlineTimeLabel = "";

    public static String onlineDayMessage2 = "";

    public static String onlineDayResetMessage = "";

    public static String currentLevelLabel2 = "";

    public static String cumulativeRechargeLabel3 = "";

    public static String todayRechargedLabel = "";

    public static String weekRechargedLabel = "";

    public static String todayConsumedLabel = "";

    public static String weekConsumedLabel = "";

    public static String maxLevelReachedLabel = "";

    public static String needLabel3 = "";

    public static String socketGemLabel2 = "";

    public static String usingMoreWasteMessage = "";

    public static String rankUsersMessage2 = "";

    public static String usersRewardMessage2 = "";

    public static String expandLabel2 = "";

    public static String level40SocketMessage = "";

    public static String level50SocketMessage = "";

    public static String dailyMissionsLabel = "";

    public static String openingLabel2 = "";

    public static String notEnoughBudgetMessage = "";

    public static String openingCostMessage2 = "";

    public static String guildLevelNotReachedMessage = "";

    public static String autoFindLocationQuestion = "";

    public static String afterJoiningClassMessage = "";

    public static String findNpcLabel2 = "";

    public static String afterJoiningThisClassMessage = "";

    public static String changeAccountQuestion = "";

    public static String hideClothesLabel2 = "";

    public static String applyForLabel2 = "";

    public static String begLabel2 = "";

    public static String useItemsLabel = "";

    public static String severalLabel = "";

    public static String itemUsageIncorrectMessage = "";

    public static String maintenanceLabel2 = "";

    public static String chooseEquipmentStoneMessage = "";

    public static String npcNotFoundMessage2 = "";

    public static String tsunadeNearbyMessage = "";

    public static String skilledShinobiNotFoundMessage = "";

    public static String skilledShinobiNearbyMessage = "";

    public static String useToReceiveLabel2 = "";

    public static String titleLabel3 = "";

    public static String selectStoneMergeMessage = "";

    public static String selectEquipmentSocketGemMessage = "";

    public static String selectExplosionCrystalMessage = "";

    public static String selectEnhanceDismantleMessage = "";

    public static String selectSocketRemoveMessage = "";

    public static String noFriendsAroundMessage = "";

    public static String topRacingNotOpenedMessage = "";

    public static String rankRequiredMessage = "";

    public static String rechargeLabel2 = "";

    public static String rankLabel2 = "";

    public static String monthlyLabel = "";

    public static String investLabel = "";

    public static String buyNowLabel = "";

    public static String continuousRechargeMessage = "";

    public static String participationDeadlineLabel = "";

    public static String eventEndedLabel = "";

    public static String recharge1ExactMessage = "";

    public static String higherRequiredMessage = "";

    public static String recharge1ExactMessage2 = "";

    public static String requiredValueGiftMessage = "";

    public static String detailLabel = "";

    public static String currentHighestRankMessage = "";

    public static String rollCountLabel2 = "";

    public static String rewardColonLabel2 = "";

    public static String rollRateLabel = "";

    public static String price100Message = "";

    public static String monthlyBenefitLabel = "";

    public static String get100LockedGoldMessage = "";

    public static String every30LockedGoldMessage = "";

    public static String continuous30DaysMessage = "";

    public static String expiredDateLabel3 = "";

    public static String price300Message = "";

    public static String monthlyCardServerMessage = "";

    public static String enoughCardsMessage = "";

    public static String price200Message = "";

    public static String investToGetRewardLabel = "";

    public static String totalInvestmentsMessage = "";

    public static String enoughInvestmentsMessage = "";

    public static String boughtLabel = "";

    public static String rankRewardDescriptionMessage = "";

    public static String rechargeRollsDescriptionMessage = "";

    public static String aboutToHappenLabel = "";

    public static String alreadyEndedLabel = "";

    public static String occurringLabel = "";

    public static String beginLabel2 = "";

    public static String endLabel = "";

    public static String bonusRankFastLabel = "";

    public static String noDiscountPromotionsMessage = "";

    public static String rewardSecretScrollMessage = "";

    public static String bigSilverBarLabel = "";

    public static String smallActiveForcePotionLabel = "";

    public static String mediumActiveForcePotionLabel = "";

    public static String bigActiveForcePotionLabel = "";

    public static String smallLockedGoldLabel = "";

    public static String mediumLockedGoldLabel = "";

    public static String bigLockedGoldLabel = "";

    public static String activeForceLabel2 = "";

    public static String doubleClickMapMessage = "";

    public static String closeLabel = "";

    public static String autoFollowLabel = "";

    public static String speakerChatMessage = "";

    public static String putAtLeastTwoClothesMessage = "";

    public static String selectClothesMergeMessage = "";

    public static String feeFiftyGoldsLabel = "";

    public static String clothesLockedAfterMergeMessage = "";

    public static String mergedSuccessfullyMessage = "";

    public static String chooseDisguiseMessage = "";

    public static String defaultClothesMessage = "";

    public static String putClothesDismantleMessage = "";

    public static String clothesDismantledReturnMessage = "";

    public static String selectClothesDismantleMessage = "";

    public static String alreadyInMergeSlotMessage = "";

    public static String splittedSuccessfullyMessage = "";

    public static String onlyMergedClothesMessage = "";

    public static String subtractAnotherOnePercentMessage = "";

    public static String silverAfterSellingLabel = "";

    public static String invalidHotkeyMessage = "";

    public static String itemLevelLabel = "";

    public static String pointLabel2 = "";

    public static String autoMergeIntoLabel = "";

    public static String notEnoughLockedSilverMergeMessage = "";

    public static String autoMergeDescriptionMessage = "";

    public static String throwAwayCrystalMessage = "";

    public static String directKeystrokeLabel = "";

    public static String amountLabel = "";

    public static String cloakLabel2 = "";

    public static String luckLabel = "";

    public static String maxMailsMessage = "";

    public static String checkOutAreaLabel = "";

    public static String pillLostMessage = "";

    public static String pillFiveKagesMessage = "";

    public static String pillWeekMessage = "";

    public static String pillWastedMessage = "";

    public static String lockedLabel3 = "";

    public static String fourHundredLabel = "";

    public static String eventItemLabel = "";

    public static String hideAllLabel = "";

    public static String npcListLabel3 = "";

    public static String needLockedSilverMessage = "";

    public static String noneSelectedMessage = "";

    public static String mysticalPointLabel = "";

    public static String bakuganLabel = "";

    public static String sharinganLabel = "";

    public static String rinneganLabel = "";

    public static String needHokageEquipmentsMessage = "";

    public static String gemSlotsFullMessage = "";

    public static String needHokageEquipmentsMessage2 = "";

    public static String needHokageEquipmentsMessage3 = "";

    public static String fastTeleportLabel = "";

    public static String transferClanHeadLabel = "";

    public static String clanHeadTransferMessage = "";

    public static String socketLv17Message = "";

    public static String reachMaxMergingMessage = "";

    public static String receiveOnceEventMessage = "";

    public static String crossServerChatMessage = "";

    public static String newYearWishLabel = "";

    public static String newYearBlessingLabel = "";

    public static String enhanceTalismanMessage = "";

    public static String receiveAllLabel = "";

    public static String explosionTalismanMaxMessage = "";

    public static String explosionTalismanRewardMessage = "";

    public static String accumulateSpinMessage = "";

    public static String findMissingChildLabel = "";

    public static String takeBackLabel = "";

    public static String cantFindAreaMessage = "";

    public static String connectAutomaticallyMessage = "";

    public static String passwordLabel = "";

    public static String lockBoxLabel = "";

    public static String forgetPasswordLabel = "";

    public static String activeLabel = "";

    public static String unlockLabel2 = "";

    public static String unlockedLabel = "";

    public static String deleteLabel2 = "";

    public static String saveUnlockDeviceMessage = "";

    public static String notUnlockPasswordMessage = "";

    public static String lockCharacterMessage = "";

    public static String lockClanLabel = "";

    public static String passwordDeleteAfterDaysMessage = "";

    public static String agreeCreatePasswordMessage = "";

    public static String agreeDeletePasswordMessage = "";

    public static String protectLabel = "";

    public static String takeAwayLabel = "";

    public static String drawLabel3 = "";

    public static String insertNumberMessage = "";

    public static String talismanPasswordMessage = "";

    public static String deleteRequestsLabel = "";

    public static String deletedFriendRequestsMessage = "";

    public static String dismantleAllLabel = "";

    public static String retryLaterLabel = "";

    public static String reconnectAutomaticallyMessage = "";

    public static String notQualifiedMainQuestMessage = "";

    public static String optimizeGraphicLabel = "";

    public static String slowDeviceWarningMessage = "";

    public static String connectServerMessage = "";

    public static String over50PercentLabel = "";

    public static String latinOnlyMessage = "";

    /**
     * Stays null until initStrings has run. After that it is always a 2 x 4 table.
     */
    public static String[][] tableMainOptions;

    public static String[] stageMapOptions;

    /**
     * Two entries: the account caption and the input hint.
     */
    public static String[] accountOptions;

    public static String[] equipmentSlots;

    public static String[] weaponSlots;

    public static String[] specialItemSlots;

    public static String[] weaponClassFilters;

    public static String[] saleDurationOptions;

    public static String[] rankingCategories;

    public static String[] newsChannelOptions;

    public static String[] chatTabs;

    public static String[] characterInfoTabs;

    public static String[] potentialLabels;

    /**
     * 17 entries after initStrings; index 16 is the ignore-resistance stat.
     */
    public static String[] attackStatNames;

    /**
     * 12 entries; the seven stats after the five resistances start at index 5.
     */
    public static String[] defenseStatNames;

    public static String[] pointStatNames;

    public static String[] refineTabs;

    public static String[] classDescriptions;

    public static String[] potionShopNames;

    public static String[] groceryShopNames;

    public static String[] tavernShopNames;

    public static String[] specialEquipmentTabs;

    public static String[] chakraNatureNames;

    public static String[] silverTypes;

    public static String[] allEquipmentSlots;

    public static String[] genderNames;

    public static String[] currencyNames;

    public static String[] armorSlots;

    public static String[] accessorySlots;

    public static String[] goldTypes;

    /**
     * Index 0, " month ", is padded with a space on each side; the other five are bare words.
     */
    public static String[] timeUnits;

    public static String[] forgeTabs;

    public static String[] discountLabels;

    public static String[] dismantleNotes;

    public static String[] shopAreaTabs;

    public static String[] tradeModeTabs;

    public static String[] proximityStates;

    public static String[] seashellGameLabels;

    public static String[] blessingLabels;

    public static String[] groupPanelLabels;

    public static String[] skillInfoLabels;

    public static String[] maintainLabels;

    public static String[] clanTabs;

    public static String[] deathOptions;

    public static String[] autoSettingLabels;

    public static String[] potentialGuides;

    public static String[] autoTabs;

    public static String[] hokagePointNames;

    public static String[] newsFilterOptions;

    public static String[] growthTabs;

    public static String[] weeklyRankTabs;

    public static String[] disguiseTabs;

    public static String[] playerInfoColumns;

    public static String[] ramRequirementOptions;

    /**
     * menuOptions copies entries 0, 1 and 3 of this array into a new array, so later element
     * changes here do not reach menuOptions.
     */
    public static String[] settingsMenuItems;

    public static String[] shopNames;

    /**
     * Assigned as a six-element array whose entries depend on settingsMenuItems and eventLabel.
     */
    public static String[] loginMenuItems;

    public static String[] stoneBelowOptions;

    public static String[] cardRechargeLabels;

    public static String[] mainMenuItems;

    public static String[] autoPickOptions;

    public static String[] secretScrollWords;

    public static String[] battlefieldTabs;

    public static String[] villageFilters;

    public static String[] goldAmountOptions;

    public static String[] exchangeEquipmentLabels;

    public static String[] battlePointLabels;

    public static String[] exchangeTabs;

    public static String[] relationshipTabs;

    public static String[] silverTabs;

    public static String[] submitItemTabs;

    public static String[] missionTabs;

    public static String[] chatContactTabs;

    public static String[] qualifyingTabs;

    public static String[] crystalRequirementMessages;

    public static String[] kageNames;

    public static String[] myobokuGemWords;

    public static String[] characterNames;

    public static String[] pronouns;

    public static String[] pronouns2;

    public static String[] siblingTitles;

    public static String[] siblingTitles2;

    public static String[] siblingWords;

    public static String[] honorifics;

    public static String[] systemMenuItems;

    public static String[] titleOptions;

    public static String[] crystalTypes;

    public static String[] characterSubTabs;

    public static String[] weekdayNames;

    public static String[] welfareRewardTabs;

    public static String[] guideTabs;

    public static String[] rankShopNames;

    public static String[] topEventTabs;

    public static String[] rechargeTabs;

    public static String[] monthlyCardTabs;

    public static String[] investPackTabs;

    public static String[] rankEventTabs;

    public static String[] treasureChestTabs;

    /**
     * Three colour names, with White at index 0.
     */
    public static String[] nameColors;

    public static String[] weeklyRankCategories;

    public static String[] highClassedLevels;

    public static String[] activityNames;

    public static String[] configTabs;

    public static String[] resolutionOptions;

    public static String[] fullscreenLabels;

    public static String[] serverTags;

    public static String[] hpPotionOptions;

    /**
     * Indexes 0 to 7 hold numbers as text: Integer.parseInt reads them, but throws
     * NumberFormatException on index 8, "Unlimited".
     */
    public static String[] rangeOptions;

    public static String[] hotkeyActions;

    public static String[] stoneMergeOptions;

    public static String[] eventRewardTabs;

    public static String[] stonePickOptions;

    /**
     * Every entry from index 1 keeps two spaces after "Under", as in "Under  2 graphs".
     */
    public static String[] graphFilterOptions;

    public static String[] trophyTabs;

    public static String[] pillTabs;

    public static String[] seashellLevelRewards;

    public static String[] bakuganGemWords;

    public static String[] sharinganGemWords;

    public static String[] rinneganGemWords;

    public static String[] mountGearNames;

    public static String[] talismanExchangeLabels;

    public static String[] updateDataMessages;

    /**
     * One message split across three entries.
     */
    public static String[] connectErrorLines;

    public static String[] autoReconnectOptions;

    /**
     * Although these initializers sit below the array fields, they still run before the static
     * block, because static initializers run in the order they appear and the block comes last.
     */
    public static String loadingText = "";

    public static String lostConnectionMessage = "";

    public static String serverLabel = "";

    public static String remindLabel = "";

    public static String confirmLabel = "";

    public static String listLabel = "";

    public static String notEnoughLabel = "";

    public static String gameTitle = "";

    public static String receiveLabel = "";

    public static String messageTitle = "";

    public static String emptyLabel = "";

    public static String defaultLabel = "";

    public static String autoScrollLabel = "";

    public static String cancelAutoScrollLabel = "";

    public static String inventoryShort = "";

    public static String useLabel = "";

    public static String throwLabel = "";

    public static String dismantleLabel = "";

    public static String sortLabel = "";

    public static String cancelShort = "";

    public static String classLabel = "";

    public static String rewardShort = "";

    public static String replyLabel = "";

    public static String deleteLabel = "";

    public static String mailboxTitle = "";

    public static String mailSendLabel = "";

    public static String relationshipLabel = "";

    public static String missionTitle = "";

    public static String clanLabel = "";

    public static String friendsTitle = "";

    public static String agreeLabel = "";

    public static String goodbyeButton = "";

    public static String equipmentLabel = "";

    public static String viewLabel = "";

    public static String chooseClothesPrompt = "";

    public static String autoLabel = "";

    public static String findWayLabel = "";

    public static String createCharacterLabel = "";

    public static String rollTypeMessage = "";

    public static String loginButton = "";

    public static String rankBundleLabel = "";

    public static String rollTwoStarsMessage = "";

    public static String rollThreeStarsMessage = "";

    /**
     * Copied into loginMenuItems[0] when initStrings builds that array.
     */
    public static String eventLabel = "";

    public static String informationTitle = "";

    public static String viewLowercaseLabel = "";

    public static String createButtonLabel = "";

    public static String returnLabel = "";

    public static String characterNameLabel = "";

    public static String levelLabelCaps = "";

    public static String wishLabel = "";

    public static String otherCodeLabel = "";

    /**
     * initLabels copies this text into menuOptions[2].
     */
    public static String changePasswordLabel = "";

    public static String oldPasswordLabel = "";

    public static String newPasswordLabel = "";

    public static String selectChakraNatureLabel = "";

    public static String chooseMethodLabel = "";

    public static String weaponLabel = "";

    public static String externalLabel = "";

    public static String priceLabel = "";

    public static String characterLabel = "";

    public static String sellLabel = "";

    public static String buyLabel = "";

    public static String quantityLabel = "";

    public static String rewardLabel = "";

    public static String availableLabel = "";

    public static String orTantoLabel = "";

    /**
     * Read by equipmentSlots, allEquipmentSlots and armorSlots when they are built; changing it
     * afterwards leaves those arrays as they were.
     */
    public static String headbandLabel = "";

    public static String clothesText = "";

    public static String gloveText = "";

    public static String pantsText = "";

    public static String shoesText = "";

    /**
     * Read by weaponSlots and allEquipmentSlots when they are built.
     */
    public static String weaponSlotLabel = "";

    /**
     * Read by weaponSlots, allEquipmentSlots and accessorySlots when they are built.
     */
    public static String ropeText = "";

    public static String ironClawText = "";

    public static String fluteText = "";

    public static String shinobiBagText = "";

    /**
     * Read by specialItemSlots when it is built.
     */
    public static String petLabel = "";

    public static String cloakLabel = "";

    public static String secretScrollLabel = "";

    public static String explosionTalismanLabel = "";

    public static String chooseAccessoryTypeLabel = "";

    public static String cannotSellEnhancedMessage = "";

    public static String cannotRecoverSoldMessage = "";

    public static String useLockedMessage = "";

    public static String storeLabel = "";

    public static String takeOutLabel = "";

    public static String chakraNatureTitle = "";

    public static String itemBoxLabel = "";

    public static String cellsUsedLabel = "";

    public static String putStoneEquipmentMessage = "";

    public static String successRateLabel = "";

    public static String silverCostLabel = "";

    public static String lockedSilverCostLabel = "";

    public static String silverLabel = "";

    public static String putExplosionCrystalMessage = "";

    public static String putEnhanceDismantleMessage = "";

    public static String gotLockedSilverLabel = "";

    public static String transferLabel = "";

    public static String putTransferTalismanMessage = "";

    public static String putStoneToMergeMessage = "";

    public static String mergeLabelShort = "";

    public static String upgradeTitle = "";

    public static String chooseLabel = "";

    public static String stoneSlotsFullLabel = "";

    public static String mergeTargetLabel = "";

    public static String insuranceTitle = "";

    public static String stoneLimitMessage = "";

    public static String mergeNeedMessage = "";

    public static String mergeWarningMessage = "";

    /**
     * The labels the screens use besides the ones above: plain texts, and the names under which
     * some screens read a text above (for example writeLetterLabel, which is writeLetterLabel2).
     * Runs at the end of initStrings.
     */
    private static void initLabels() {
        // Assignments here copy values, not links. A scalar such as attachmentLabel takes the
        // String that attachmentLabel2 holds now, so reassigning attachmentLabel2 later leaves it
        // unchanged. An array assignment without new, such as mainMenuOptions = systemMenuItems,
        // makes both fields share one array object instead.
        accountDialogMessage = "Link this character to an account to keep it safe.";
        actionOptions = new String[] { "Account:", "Password:", "Confirm password:", "Account information", "Email:" };
        allLockedLabel = "All locked";
        alreadyListedSuffix = "is already on sale.";
        amountSuffixes = new String[] { " gold", " silver" };
        appointElderLabel = "Appointed elder: ";
        attachmentLabel = attachmentLabel2;
        autoPlayStopConfirm = "Stop auto play?";
        availableTitleShort = "Available: ";
        backLabel = "Back";
        bannerLabel = " joined the clan.";
        betPrompt = "Bet";
        blockedMessage = "is blocked.";
        blockLabel = "Block";
        bonusPrefix = "Bonus ";
        bonusValuePrefix = "Bonus value: ";
        bottomRowLabels = new String[] { "bottom left", "bottom right" };
        budgetLimitLabel = "Letters: ";
        bulkMessage = "Bulk";
        busyMessage = "Please wait, the last request is still being handled.";
        cancelOrderPrefix = "Cancel the order of ";
        cancelOrderTitle = "Cancel order";
        // Index 2 holds a '#' for the level number.
        cardStatLabels = new String[] { "Power: ", "Bonus: ", "Level #", "Count: " };
        cartFullMessage = "The cart is full.";
        chakraNatureLabel = chakraNatureLabel2;
        challengePrompt = challengePrompt2;
        changeAccountMessage = "Change account";
        chatLabel = "Chat";
        chooseAllLabel = chooseAllLabel2;
        chooseLabel2 = "You chose";
        chooseTitle = "Choose";
        claimedLabel = "Claimed";
        clanListTitle = "Clan list";
        clanNameLabel = clanNameLabel2;
        clanNameTitle = "Clan: ";
        clanScreenTitle = "Clan";
        // the nine choices the character select offers (classes 0..8) are the nine names above
        classNames = characterNames;
        classTitle = "Class";
        cleanupLabel = "Clear list";
        cloakTitle = "Friends";
        confirmActionLabel = "Confirm";
        confirmActionPrompt = "Do you want to confirm this action?";
        confirmMessage = "Do you want to continue?";
        confirmSuffix = "?";
        containerFullMessage = "The container is full.";
        // Uses '#' for the amount; costLabel and costSuffix below hold a bare caption and a unit
        // with a leading space.
        costFormatLabel = "Cost: #";
        costLabel = "Cost:";
        costSuffix = " gold";
        costTitleLabel = " - cost";
        createClanTitle = "Create clan";
        creditsLabel = "Credits: ";
        cumulativeTitle = "Cumulative";
        currentTitleLabel = " (current)";
        dealMessage = ramNotEnoughMessage;
        defaultClanName = "No clan";
        deleteLabelShort = "Delete";
        deleteReadLabel = deleteReadLabel2;
        deleteSelectedLabel = deleteSelectedLabel2;
        desktopLabel = "Window mode";
        dialogCancelLabel = "Cancel";
        dialogConfirmLabel = "OK";
        dialogSkipLabel = "Skip";
        directOptions = new String[] { "Use", "Give", "Drop" };
        dismissLabel = dismissLabel2;
        disposeOptions = new String[] { "All", "Weapons", "Armour", "Accessories", "Others" };
        dispositionLabel = "OpenGL";
        doneCaption = "Done";
        doneNotice = "Finished!";
        downloadLabel = downloadLabel2;
        duelLabel = duelLabel2;
        duelTitle = "Duel";
        Ea = "Go!";
        elementLabel = "Choose an element";
        emptySlotLabel = "Empty";
        emptySlotMessage = "Choose an item first.";
        emptyThemeLabel = emptyThemeLabel2;
        enhanceBonusTitle = "Enhance bonus:";
        enhancedEquipmentLabel = enhancedEquipmentLabel2;
        enhancedSetLabel = "Enhanced set";
        enhanceLabel = "Enhance: ";
        enhanceRankLabel = "Enhance rank up!";
        enterContentLabel = enterContentLabel2;
        enterSubjectLabel = "Subject:";
        equipmentGemSelect = "Choose a gem for the equipment.";
        eventFooterLabel = "Rewards are sent by mail.";
        exchangeCrystalsLabel = "Exchange";
        exchangeLabel = "Exchange";
        exitConfirm = "Do you want to exit the game?";
        expandLevelMessage = new String[] { "Expand" };
        expBonusLabel = "EXP";
        expiredDateLabel = expiredDateLabel2;
        expLabel = expLabel2;
        expTitle = "EXP";
        extraStatNameFirst = "Main stat";
        extraStatNameSecond = "Second stat";
        finalStageCaption = "Last stage";
        findNpcLabel = findNpcLabel2;
        firstDescriptionLine = "Expanding adds more slots";
        firstDifficultyLabel = "In-game keyboard";
        firstSideLabel = "Left side";
        firstTutorialLabel = "Show hints";
        forgeFullMessage = "The forge is full.";
        fourthDescriptionLine = "Slots stay after expanding.";
        // Same array object as fullscreenLabels, so a change to an element shows under both names;
        // a new array assigned to fullscreenLabels later would not carry over.
        fullscreenOptions = fullscreenLabels;
        // A '#' token sits just before the question mark.
        fundsWithdrawLabel = "Withdraw funds for #?";
        gaLabel = "Go";
        gateTitle = "Gate";
        ghostLabel = " (ghost)";
        giftcodePrompt = "per gift code";
        giftLabel = giftLabel2;
        giftTitleLabel = "Gift code";
        goLabel = "Go to";
        goldLabel = goldLabel2;
        goldsLabel = goldsLabel2;
        goodsLabel = "Wrong account or password.";
        goToSuffix = "";
        groupTitle = "Party";
        headerLabel = "Storage";
        highTalismanMessage = "You need a higher talisman.";
        idLabel = "ID";
        idleCaption = "Waiting";
        increaseLabel = increaseLabel2;
        infoOptions = new String[] { "10 gold", "50 gold", "100 gold", "500 gold", "1000 gold" };
        inventoryLabel = " (inventory)";
        inventoryPrompt = "The inventory is full.";
        inviteClanRequest = inviteClanRequest2;
        inviteLabel = "Invite";
        invitePrompt = "Invite to";
        // Counts held as text: Integer.parseInt(itemCountOptions[2]) gives 10.
        itemCountOptions = new String[] { "1", "5", "10", "50", "100" };
        itemsLabel = itemsLabel2;
        // A '#' stands for the capacity number.
        itemTypeLabel = "Capacity: # items";
        jcLabel = " to unlock";
        joinClanRequest = joinClanRequest2;
        kickLabel = kickLabel2;
        // Both separators start with a space and end with a comma and a space, so "5" +
        // kindZeroSeparator + "3" + kindTwoSeparator gives "5 gold, 3 crystals, ".
        kindTwoSeparator = " crystals, ";
        kindZeroSeparator = " gold, ";
        languageLabel = "Show clan";
        largeStoneLabel = largeStoneLabel2;
        lastLabel = "Last played";
        latestLabel = latestLabel2;
        latestTitle = "Level: ";
        leaveClanLabel = leaveClanLabel2;
        leftGameMessage = "has left the game.";
        leftTitle = "Left: ";
        levelAbbrev = lowQualityImageLabel;
        levelPrefix = "Level: ";
        levelRequiredLabel = requiredLevelLabel2;
        levelsLabel = "Lv.";
        levelTextLabel = "Level";
        levelUpMessage = imageQualityChangeMessage;
        levelWord = "level";
        linkedItemNote = "The linked item is used together with this one.";
        linkedItemPrefix = "Linked item: ";
        listCountLabel = "Shown: ";
        // Built from versionLabel, so after initStrings it reads "Version: "; it is computed once,
        // here, and does not follow later changes to versionLabel.
        loadingLabel = versionLabel + " ";
        lockedSilverMessage = "Locked silver cannot be used here.";
        lockLabel = "Lock";
        loginLabel = "Log in";
        logoutConfirmMessage = "Do you want to log out?";
        lowerStatLabels = new String[] { "crystals", "locked crystals" };
        // mainMenuOptions, and settingsMenuLabels further down, become the same array object as
        // systemMenuItems: all 14 entries, with the empty one at index 6.
        mainMenuOptions = systemMenuItems;
        // mainOptions, tabOptions and weekdayOptions all name the weekdayNames array, which starts
        // with Monday.
        mainOptions = weekdayNames;
        maintenanceLabelShort = "Maintenance";
        makeFriendTitle = "Make friends with:";
        marketFullMessage = "The market is full.";
        // A new five-entry array; with the texts above it holds "Clear Cache", "Keyboard", "Change
        // the password", "Setting" and "Image quality".
        menuOptions = new String[] { settingsMenuItems[0], settingsMenuItems[1], changePasswordLabel, settingsMenuItems[3], imageQualityLabel };
        mergeFeeMessage = "Merging costs a fee.";
        mergeFullMessage = "Merge slots are full";
        mergeLabel = systemKeyboardLabel;
        messageLabel = "Keyboard typing";
        mineTitle = "Mine";
        mission_title = missionTitle;
        // Same array object as configTabs, with two entries.
        missionOptions = configTabs;
        moreSlotOptions = new String[] { "Slot 1", "Slot 2", "Slot 3", "Slot 4", "Slot 5", "Slot 6", "Slot 7", "More" };
        mountLabel = "Mount time: ";
        musicLabel = "Music";
        musicSoundLabel = "Music and sound";
        nameHint = "Enter a name";
        namePrefix = "Name:";
        nameSuffixLabel = "name";
        nameTitle = "Name";
        needLabel = needLabel2;
        needTransferLabel = "Needs a transfer";
        newMailMessage = "You have new mail.";
        nextThresholdPrefix = "Next reward at ";
        nextThresholdSuffix = " points";
        noEntryDeadlineLabel = "No entry deadline";
        noFreeSlotMessage = "There is no free slot.";
        noGameDeadlineLabel = "No deadline";
        noItemMessage = "You have none of this item.";
        noReceiverMessage = "Choose who to talk to first.";
        noSelectionMessage = "Nothing is selected.";
        notEnhancedLabel = "This item is not enhanced.";
        notEnoughMessage = "Not enough.";
        noticeLabel = "Notice";
        noticeTitle = "Notice";
        notifyLabel = "Hide effects";
        notLockedLabel = notLockedLabel2;
        notOpenLabel = notOpenLabel2;
        notQualifiedLabel = notQualifiedLabel2;
        npcListLabel = npcListLabel2;
        npcNotFoundMessage = npcNotFoundMessage2;
        numberLabel = numberLabel2;
        onlineLabel = onlineLabel2;
        onlineResetMessage = ", online";
        onlineStatusLabel = "Online";
        onlineTimeLabel = "Talisman";
        openedLabel = openedLabel2;
        openingLabel = openingLabel2;
        optionListOne = new String[] { "Name", "Class", "Level", "Clan", "Rank", "Fame", "Wealth" };
        // Same array object as serverTags.
        optionListTwo = serverTags;
        optionsSetTwo = new String[] { "HP", "MP", "EXP", "Level", "Gold", "Silver", "Crystals", "Fame" };
        optionsTitle = "Options";
        optionsTwo = new String[] { "Items" };
        orderLabel = "Order";
        ownedLabel = "Owned:";
        pairOptions = new String[] { "Dismantle two", "Cancel" };
        panelTitle = "Cards";
        paymentUnavailableMessage = "Payment is not available here.";
        paymentWaitMessage = "Waiting for the payment...";
        pendingSuffix = " (pending)";
        phaseOneLabel = "Spinning";
        phaseTwoLabel = "Finished";
        phaseZeroLabel = "Ready";
        pickupMailMessage = "Pick up the mail attachments?";
        placePrefix = "Place ";
        placeSeparator = ": ";
        playCaption = "Play";
        playerCountLabel = "Players: ";
        playerFieldLabels = new String[] { "Name:", "Class:", "Level:", "Player", "Clan:", "Status:" };
        pocketLabel = "Pocket";
        pointsLabel = "Points";
        // Same array object as chakraNatureNames, so index i is the same nature under both names.
        ppOptions = chakraNatureNames;
        practiceLabel = veryLowQualityImageLabel;
        priceLabelShort = "Time: ";
        profileOptions = new String[] { "Name", "Class", "Clan", "Player" };
        qualifiedLabel = qualifiedLabel2;
        quantityTitle = "Quantity:";
        questHintLabel = "Finish quests to earn spins.";
        // Holds a %d: String.format(questLabel, 3) gives "Quests done: 3".
        questLabel = "Quests done: %d";
        ramMinimumLabel = minRamMessage;
        rankAreaOptions = new String[] { "Level", "Power", "Wealth", "Fame" };
        rankFiveNotice = "Rank 5 reached!";
        rankingLabel = "Ranking";
        rankOneNotice = "Rank 1 reached!";
        rankSubLabel = "Rank";
        rarityBonusPrefix = "Rarity bonus: ";
        // Five rarities, from the most common to the rarest.
        rarityLevels = new String[] { "Common", "Uncommon", "Rare", "Epic", "Legendary" };
        rarityPrefix = "Rarity: ";
        ratioLabel = "Ratio";
        receivedLabel = "Received";
        receiverIncorrectMessage = receiverIncorrectMessage2;
        receiverLabel = receiverLabel2;
        receiverLabelShort = "Receiver";
        receiverPrompt = "Receiver: ";
        receiverSlash = " / ";
        rechargeLabel = rechargeLabel2;
        rechargeShortLabel = " recharges";
        // rechargeTodayLabel, removedCountFormat, reviveCostMessage and scoreFormat each carry one
        // '#'.
        rechargeTodayLabel = "Recharged today: #";
        recordOptions = new String[] { "Records", "Close" };
        recordTabOptions = new String[] { "Titles", "Mount" };
        removedCountFormat = "Removed # entries.";
        removeEnhanceLabel = "Remove enhancement";
        requestButtonLabel = "Request";
        requiredLevelLabel = requiredLevelLabel2;
        requiredPrefixLabel = "Requires ";
        requiredSuffixLabel = " points";
        resetKeysLabel = "Reset";
        // Same array object as resolutionOptions.
        resolutionLabels = resolutionOptions;
        returnToSuffix = "";
        reviveCostMessage = "How much # do you want to use?";
        rewardPrefix = "Reward: ";
        rewardSuffix = " reward";
        roomInfoPrefix = "Room ";
        roundsLabel = "Rounds: ";
        salaryConfirmPrompt = "Claim your salary?";
        salaryLabel = "Salary";
        saleTimeLabel = saleTimeLabel2;
        scoreFormat = "Score: #";
        scoreSeparator = " - ";
        scoreSuffix = "";
        secondDescriptionLine = "for your items.";
        secondDifficultyLabel = "Text dialog";
        secondTutorialLabel = "Hide hints";
        senderTitle = "Rooms";
        // Must come after the mainMenuOptions assignment; otherwise it would take that field's
        // earlier value, which is null on the first run.
        settingsMenuLabels = mainMenuOptions;
        severalOptions = new String[] { "Today", "This week", "All" };
        shopKind32Name = "Potion shop";
        shopKind33Name = "Grocery";
        shopKind34Name = "Tavern";
        shopKind35Name = "Special shop";
        // Same array object as accountOptions.
        shopOptions = accountOptions;
        shortcutSetMessage = "Set on the quick item button.";
        shortSellLabel = "Price:";
        showLabel = "Show";
        silverNotEnoughMessage = "Not enough silver.";
        silverTransferLabel = transferSilverLabel;
        singleOptions = new String[] { "Dismantle one", "Cancel" };
        slotsFullMessage = "All slots are full.";
        socketGemLabel = socketGemLabel2;
        socketSlotLabel = "Socket:";
        socketTypeMessage = "Choose the socket type.";
        sortByLabel = sortByLabel2;
        soundLabel = "Sound";
        specialBonusTitle = "Special bonus:";
        specialTitleLabel = " (special)";
        stageLabel = "Stage ";
        // Ten stat names; the index selects one.
        statNames = new String[] { "Strength", "Agility", "Chakra", "Vitality", "Intelligence", "Attack", "Defence", "HP", "MP", "Speed" };
        // Same array object as ramRequirementOptions.
        statOptions = ramRequirementOptions;
        statusLabel = highQualityImageLabel;
        statusTitleLabel = " - tasks left: ";
        stoneBelowLabel = imageQualityLabel;
        stoneLabel = "Stone";
        stoneLimitWarn = "Stone limit reached";
        stoneMergeLabel = "Stone merge";
        storageTitle = new String[] { "Storage" };
        successRateMessage = "The success rate has changed.";
        systemTitle = "System";
        tabLabels = new String[] { "Members", "Requests", "Search" };
        tabOptions = weekdayNames;
        tailLabel = "Costs ";
        talismanCrystalSelect = "Recent servers";
        tavernFullMessage = "The tavern is full.";
        templateLabel = "This text holds letters the game cannot show.";
        thirdDescriptionLine = "Each expansion costs more.";
        thirdDifficultyLabel = "Keyboard typing";
        throwConfirmPrefix = "Throw away ";
        timeLeftLabel = "Time left: ";
        timerTitleLabel = " - time left: ";
        title60Label = "Title level 60";
        title61Label = "Title level 61";
        title62Label = "Title level 62";
        title63Label = "Title level 63";
        titleLabelShort = "The title has been set.";
        toggleLabel = "Toggle";
        toggleSubLabel = "On";
        topicLabel = topicLabel2;
        topRowLabels = new String[] { "top left", "top right" };
        totalValueLabel = "Total value:";
        // Same array object as currencyNames.
        tpOptions = currencyNames;
        tradeCancelledMessage = "The trade was cancelled.";
        tradeLabel = "Trade";
        traderLabel = traderLabel2;
        trainingShort = doNotShowNextTimeLabel;
        // pairOptions, singleOptions and triadOptions each hold two entries, with "Cancel" at
        // index 1.
        triadOptions = new String[] { "Dismantle three", "Cancel" };
        trophyLabel = trophyLabel3;
        unbanChatLabel = unbanChatLabel2;
        unequipConfirm = "Wear this piece in the spare set?";
        unequipLabel = "Spare";
        unlockLabel = unlockLabel2;
        unusedLabelFour = "Joined: ";
        unusedLabelTwo = " (set)";
        upperStatLabels = new String[] { "gold", "locked gold" };
        // Four actions, with "Cancel" last at index 3.
        useItemsOptions = new String[] { "Use", "Use all", "Drop", "Cancel" };
        viewInfoLabelShort = "View";
        viewInfoTitle = "Information";
        wealthLabel = wealthLabel2;
        wealthValueLabel = "Wealth";
        weekdayOptions = weekdayNames;
        weeklyContributionLabel = weeklyContributionLabel2;
        writeLabel = "Write";
        writeLetterLabel = writeLetterLabel2;
        // Same array object as timeUnits, largest unit first.
        xpOptions = timeUnits;
        zaLabel = "Equipment";
        budgetSkillMessage = "Description:";
        dismissMessage = "Count";
        lastColumnLabel = "Note";
        optionsSetOne = new String[] { "Today", "This week", "This month", "All time", "Top 10", "Mine" };
        recordFilterOptions = new String[] { "Monsters", "Bosses", "Quests", "Events" };
        socketRemoveTitle = "Report: ";
        statusTextLabel = "Quest";
        stoneMergeSelect = "Name";
        trophyOptions = new String[] { "Trophies", "Medals", "Cups", "Badges" };
    }

    /**
     * The launcher start's texts: puts the character-select arrays of initCharacterSelectTexts in
     * place of the ones initStrings set.
     */
    public static void initArrays() {
        // Gives characterNames and classDescriptions new arrays; classNames still names the old
        // characterNames array until the next line.
        initCharacterSelectTexts();
        // Re-links classNames so that it and characterNames are once more one array object.
        classNames = characterNames;
    }

    /**
     * Unlike the fields filled by initStrings, these have no initializer and hold null until
     * initLabels runs; outside code never sees that state, because class initialization finishes
     * the static block first.
     */
    public static String accountDialogMessage;
    public static String[] actionOptions;
    public static String allLockedLabel;
    public static String alreadyListedSuffix;
    public static String[] amountSuffixes;
    public static String appointElderLabel;
    public static String attachmentLabel;
    public static String autoPlayStopConfirm;
    public static String availableTitleShort;
    public static String backLabel;
    public static String bannerLabel;
    public static String betPrompt;
    public static String blockedMessage;
    public static String blockLabel;
    public static String bonusPrefix;
    public static String bonusValuePrefix;
    public static String[] bottomRowLabels;
    public static String budgetLimitLabel;
    public static String bulkMessage;
    public static String busyMessage;
    public static String cancelOrderPrefix;
    public static String cancelOrderTitle;
    public static String[] cardStatLabels;
    public static String cartFullMessage;
    public static String chakraNatureLabel;
    public static String challengePrompt;
    public static String changeAccountMessage;
    public static String chatLabel;
    public static String chooseAllLabel;
    public static String chooseLabel2;
    public static String chooseTitle;
    public static String claimedLabel;
    public static String clanListTitle;
    public static String clanNameLabel;
    public static String clanNameTitle;
    public static String clanScreenTitle;
    /**
     * The same array object as characterNames after initLabels or initArrays.
     */
    public static String[] classNames;
    public static String classTitle;
    public static String cleanupLabel;
    public static String cloakTitle;
    public static String confirmActionLabel;
    public static String confirmActionPrompt;
    public static String confirmMessage;
    public static String confirmSuffix;
    public static String containerFullMessage;
    public static String costFormatLabel;
    public static String costLabel;
    public static String costSuffix;
    public static String costTitleLabel;
    public static String createClanTitle;
    public static String creditsLabel;
    public static String cumulativeTitle;
    public static String currentTitleLabel;
    public static String dealMessage;
    public static String defaultClanName;
    public static String deleteLabelShort;
    public static String deleteReadLabel;
    public static String deleteSelectedLabel;
    public static String desktopLabel;
    public static String dialogCancelLabel;
    public static String dialogConfirmLabel;
    public static String dialogSkipLabel;
    public static String[] directOptions;
    public static String dismissLabel;
    public static String[] disposeOptions;
    public static String dispositionLabel;
    public static String doneCaption;
    public static String doneNotice;
    public static String downloadLabel;
    public static String duelLabel;
    public static String duelTitle;
    public static String Ea;
    public static String elementLabel;
    public static String emptySlotLabel;
    public static String emptySlotMessage;
    public static String emptyThemeLabel;
    public static String enhanceBonusTitle;
    public static String enhancedEquipmentLabel;
    public static String enhancedSetLabel;
    public static String enhanceLabel;
    public static String enhanceRankLabel;
    public static String enterContentLabel;
    public static String enterSubjectLabel;
    public static String equipmentGemSelect;
    public static String eventFooterLabel;
    public static String exchangeCrystalsLabel;
    public static String exchangeLabel;
    public static String exitConfirm;
    public static String[] expandLevelMessage;
    public static String expBonusLabel;
    public static String expiredDateLabel;
    public static String expLabel;
    public static String expTitle;
    public static String extraStatNameFirst;
    public static String extraStatNameSecond;
    public static String finalStageCaption;
    public static String findNpcLabel;
    public static String firstDescriptionLine;
    public static String firstDifficultyLabel;
    public static String firstSideLabel;
    public static String firstTutorialLabel;
    public static String forgeFullMessage;
    public static String fourthDescriptionLine;
    public static String[] fullscreenOptions;
    public static String fundsWithdrawLabel;
    public static String gaLabel;
    public static String gateTitle;
    public static String ghostLabel;
    public static String giftcodePrompt;
    public static String giftLabel;
    public static String giftTitleLabel;
    public static String goLabel;
    public static String goldLabel;
    public static String goldsLabel;
    public static String goodsLabel;
    public static String goToSuffix;
    public static String groupTitle;
    public static String headerLabel;
    public static String highTalismanMessage;
    public static String idLabel;
    public static String idleCaption;
    public static String increaseLabel;
    public static String[] infoOptions;
    public static String inventoryLabel;
    public static String inventoryPrompt;
    public static String inviteClanRequest;
    public static String inviteLabel;
    public static String invitePrompt;
    public static String[] itemCountOptions;
    public static String itemsLabel;
    public static String itemTypeLabel;
    public static String jcLabel;
    public static String joinClanRequest;
    public static String kickLabel;
    public static String kindTwoSeparator;
    public static String kindZeroSeparator;
    public static String languageLabel;
    public static String largeStoneLabel;
    public static String lastLabel;
    public static String latestLabel;
    public static String latestTitle;
    public static String leaveClanLabel;
    public static String leftGameMessage;
    public static String leftTitle;
    public static String levelAbbrev;
    public static String levelPrefix;
    public static String levelRequiredLabel;
    public static String levelsLabel;
    public static String levelTextLabel;
    public static String levelUpMessage;
    public static String levelWord;
    public static String linkedItemNote;
    public static String linkedItemPrefix;
    public static String listCountLabel;
    public static String loadingLabel;
    public static String lockedSilverMessage;
    public static String lockLabel;
    public static String loginLabel;
    public static String logoutConfirmMessage;
    public static String[] lowerStatLabels;
    public static String[] mainMenuOptions;
    public static String[] mainOptions;
    public static String maintenanceLabelShort;
    public static String makeFriendTitle;
    public static String marketFullMessage;
    public static String[] menuOptions;
    public static String mergeFeeMessage;
    public static String mergeFullMessage;
    public static String mergeLabel;
    public static String messageLabel;
    public static String mineTitle;
    public static String mission_title;
    public static String[] missionOptions;
    public static String[] moreSlotOptions;
    public static String mountLabel;
    public static String musicLabel;
    public static String musicSoundLabel;
    public static String nameHint;
    public static String namePrefix;
    public static String nameSuffixLabel;
    public static String nameTitle;
    public static String needLabel;
    public static String needTransferLabel;
    public static String newMailMessage;
    public static String nextThresholdPrefix;
    public static String nextThresholdSuffix;
    public static String noEntryDeadlineLabel;
    public static String noFreeSlotMessage;
    public static String noGameDeadlineLabel;
    public static String noItemMessage;
    public static String noReceiverMessage;
    public static String noSelectionMessage;
    public static String notEnhancedLabel;
    public static String notEnoughMessage;
    public static String noticeLabel;
    public static String noticeTitle;
    public static String notifyLabel;
    public static String notLockedLabel;
    public static String notOpenLabel;
    public static String notQualifiedLabel;
    public static String npcListLabel;
    public static String npcNotFoundMessage;
    public static String numberLabel;
    public static String onlineLabel;
    public static String onlineResetMessage;
    public static String onlineStatusLabel;
    public static String onlineTimeLabel;
    public static String openedLabel;
    public static String openingLabel;
    public static String[] optionListOne;
    public static String[] optionListTwo;
    public static String[] optionsSetTwo;
    public static String optionsTitle;
    public static String[] optionsTwo;
    public static String orderLabel;
    public static String ownedLabel;
    public static String[] pairOptions;
    public static String panelTitle;
    public static String paymentUnavailableMessage;
    public static String paymentWaitMessage;
    public static String pendingSuffix;
    public static String phaseOneLabel;
    public static String phaseTwoLabel;
    public static String phaseZeroLabel;
    public static String pickupMailMessage;
    /**
     * Set by initStrings, not by initLabels, even though it is declared here.
     */
    public static String[] pkModeDescriptions;
    public static String placePrefix;
    public static String placeSeparator;
    public static String playCaption;
    public static String playerCountLabel;
    public static String[] playerFieldLabels;
    public static String pocketLabel;
    public static String pointsLabel;
    public static String[] ppOptions;
    public static String practiceLabel;
    public static String priceLabelShort;
    public static String[] profileOptions;
    public static String qualifiedLabel;
    public static String quantityTitle;
    public static String questHintLabel;
    public static String questLabel;
    public static String ramMinimumLabel;
    public static String[] rankAreaOptions;
    public static String rankFiveNotice;
    public static String rankingLabel;
    public static String rankOneNotice;
    public static String rankSubLabel;
    public static String rarityBonusPrefix;
    public static String[] rarityLevels;
    public static String rarityPrefix;
    public static String ratioLabel;
    public static String receivedLabel;
    public static String receiverIncorrectMessage;
    public static String receiverLabel;
    public static String receiverLabelShort;
    public static String receiverPrompt;
    public static String receiverSlash;
    public static String rechargeLabel;
    public static String rechargeShortLabel;
    public static String rechargeTodayLabel;
    public static String[] recordOptions;
    public static String[] recordTabOptions;
    public static String removedCountFormat;
    public static String removeEnhanceLabel;
    public static String requestButtonLabel;
    public static String requiredLevelLabel;
    public static String requiredPrefixLabel;
    public static String requiredSuffixLabel;
    public static String resetKeysLabel;
    public static String[] resolutionLabels;
    public static String returnToSuffix;
    public static String reviveCostMessage;
    public static String rewardPrefix;
    public static String rewardSuffix;
    public static String roomInfoPrefix;
    public static String roundsLabel;
    public static String salaryConfirmPrompt;
    public static String salaryLabel;
    public static String saleTimeLabel;
    public static String scoreFormat;
    public static String scoreSeparator;
    public static String scoreSuffix;
    public static String secondDescriptionLine;
    public static String secondDifficultyLabel;
    public static String secondTutorialLabel;
    public static String senderTitle;
    public static String[] settingsMenuLabels;
    public static String[] severalOptions;
    public static String shopKind32Name;
    public static String shopKind33Name;
    public static String shopKind34Name;
    public static String shopKind35Name;
    public static String[] shopOptions;
    public static String shortcutSetMessage;
    public static String shortSellLabel;
    public static String showLabel;
    public static String silverNotEnoughMessage;
    public static String silverTransferLabel;
    public static String[] singleOptions;
    public static String slotsFullMessage;
    public static String socketGemLabel;
    public static String socketSlotLabel;
    public static String socketTypeMessage;
    public static String sortByLabel;
    public static String soundLabel;
    public static String specialBonusTitle;
    public static String specialTitleLabel;
    public static String stageLabel;
    public static String[] statNames;
    public static String[] statOptions;
    public static String statusLabel;
    public static String statusTitleLabel;
    public static String stoneBelowLabel;
    public static String stoneLabel;
    public static String stoneLimitWarn;
    public static String stoneMergeLabel;
    public static String[] storageTitle;
    public static String successRateMessage;
    public static String systemTitle;
    public static String[] tabLabels;
    public static String[] tabOptions;
    public static String tailLabel;
    public static String talismanCrystalSelect;
    public static String tavernFullMessage;
    public static String templateLabel;
    public static String thirdDescriptionLine;
    public static String thirdDifficultyLabel;
    public static String throwConfirmPrefix;
    public static String timeLeftLabel;
    public static String timerTitleLabel;
    public static String title60Label;
    public static String title61Label;
    public static String title62Label;
    public static String title63Label;
    public static String titleLabelShort;
    public static String toggleLabel;
    public static String toggleSubLabel;
    public static String topicLabel;
    public static String[] topRowLabels;
    public static String totalValueLabel;
    public static String[] tpOptions;
    public static String tradeCancelledMessage;
    public static String tradeLabel;
    public static String traderLabel;
    public static String trainingShort;
    public static String[] triadOptions;
    public static String trophyLabel;
    public static String unbanChatLabel;
    public static String unequipConfirm;
    public static String unequipLabel;
    public static String unlockLabel;
    public static String unusedLabelFour;
    public static String unusedLabelTwo;
    public static String[] upperStatLabels;
    public static String[] useItemsOptions;
    public static String viewInfoLabelShort;
    public static String viewInfoTitle;
    public static String wealthLabel;
    public static String wealthValueLabel;
    public static String[] weekdayOptions;
    public static String weeklyContributionLabel;
    public static String writeLabel;
    public static String writeLetterLabel;
    public static String[] xpOptions;
    public static String zaLabel;
    public static String budgetSkillMessage;
    public static String dismissMessage;
    public static String lastColumnLabel;
    public static String[] optionsSetOne;
    public static String[] recordFilterOptions;
    public static String socketRemoveTitle;
    public static String statusTextLabel;
    public static String stoneMergeSelect;
    public static String[] trophyOptions;

    // Runs after the field initializers above so the loaded texts are not reset to "".
    static {
        // As the last static initializer it runs after every field initializer, and any first use
        // of the class from outside waits until it has finished.
        initStrings();
    }
}
