/*
 * Holds the app's user-facing text, mostly Danish, as public String fields. Each field is filled
 * with its default when an instance is created with new. Field names group by prefix, such as
 * navigation headers, numbered registration steps, alert header and body pairs, form placeholders
 * and validation messages. A few fields hold raw values instead of labels: telephone numbers, a
 * web address and a service identifier. There are no methods. Callers read or overwrite the fields
 * directly, because none is private or final.
 */
package dk.melnenix.bilen.util.model;

import java.io.Serializable;

/**
 * Standard Java serialization writes the current value of every field, and deserialization
 * restores those values without running the initializers below, so a restored instance may differ
 * from the defaults. No serialVersionUID is declared, so Java computes one from the class
 * structure. Adding, removing or renaming a field changes it, and previously serialized instances
 * then fail to load with InvalidClassException.
 */
public class Translation implements Serializable
{
	/**
	 * Together with reportDamageImagePickerCapturePhoto, this gives the two choices offered when
	 * picking an image for a damage report. Keep their wording parallel when editing either.
	 */
	public String reportDamageImagePickerChooseFromGallery = "Vælg fra galleri";
	public String registerDamagePageIOverlayUpdatePosition = "Opdater din position via GPS";
	/**
	 * One long literal with no line breaks. Any wrapping of this body text happens wherever it is
	 * displayed, not in the string.
	 */
	public String breakdownAssistancePageInformationBody = "Man kan fremad se, at de har været udset til at læse, at der skal dannes par af ligheder. Dermed kan der afsluttes uden løse ender, og de kan optimeres fra oven af at formidles stort uden brug fra presse. I en kant af landet går der blandt om, at de vil.sætte den over forbehold for tiden. Vi flotter med et hold, der vil rundt og se sig om i byen. Det gør heller ikke mere. Men hvor vi nu overbringer denne størrelse til det den handler om, så kan der fortælles op til 3 gange. Hvis det er træet til dit bord der får dig op, er det snarere varmen over de andre.";
	public String utilLiked = "Liked";
	public String utilEMailPlaceHolder = "E-MAIL";
	public String menuPageCarTips = "TIPS TIL BILEN";
	public String alertViewDeleteDamageBody = "Er du sikker på at du ikke vil uploade nogle billeder (af omgivelserne)?";
	public String utilCarLastVehicleInspectionDate = "SIDSTE SYN:";
	public String breakdownAssistancePageNavigationHeader = "VEJHJÆLP";
	public String alertViewDeleteCounterpartBody = "Er du sikker på at du vil slette denne modpart?";
	public String utilCarBrandPlaceholder = "BILMÆRKE";
	public String myDataMissingCorrectEmailErrorMessage = "For at du kan modtage relevante tilbud skal du indtaste en gyldig email-adresse";
	public String callDialogTitle = "RING OP";
	public String menuPageImportantNumbers = "VIGTIGE TLF. NUMRE";
	public String utilAreYouSure = "Er du sikker?";
	public String registerDamagePageSendingMailErrorCancelHeader = "Afbryd?";
	/**
	 * The registration step headers carry their step number inside the text, as 1 in TimeAndPlace
	 * through 5 here. Reordering or inserting a step means renumbering every one of the five
	 * strings by hand, because nothing computes the numbers.
	 */
	public String registerDamagePageNavigationHeaderMyData = "5 - MINE DATA";
	public String carShopPageBottomButton = "Hvorfor vælge et fordelsværksted?";
	public String alertDeleteDamageHeader = "SLET SKADEREGISTERING?";
	public String accidentPageNavigationHeader = "VED ULYKKE";
	public String registerDamagePageSendingMailCompletePopupHeader = "Registrering gennemført";
	public String registerDamagePageAddPicture = "TILFØJ BILLEDE";
	public String utilCategoryNumber = "KATEGORI #";
	public String utilYes = "Ja";
	public String alertViewDeleteWitnessHeader = "SLET VIDNE";
	public String registerDamagePageSendingMailErrorCancelContent = "Er du sikker på at du vil afbryde registreringen?";
	public String introPageRegisterDamageHeader = "Registrér skade";
	public String carShopPageNavigationHeader = "FORDELSVÆRKSTEDER";
	public String utilSignUp = "Opret dig ";
	public String utilWitnesses = "VIDNER";
	public String utilNoInternetTryAgainButton = "Prøv igen";
	/**
	 * Missing-field errors come in Header and Content pairs that share a name stem, such as
	 * MissingLicensePlateHeader with this Content. Adding a new error case means adding both
	 * halves.
	 */
	public String registerDamagePageSendingMailErrorMissingLicensePlateContent = "Du skal indtaste dit registreringsnummer før du kan sende rapporten.";
	public String registerDamagePageSendingMailErrorMessageHeader = "Fejl";
	/**
	 * The trailing newline adds a line break after this sentence wherever the text is shown with
	 * line breaks honoured, separating it from whatever follows.
	 */
	public String accidentPageInformationBody = "Ved ulykke kan du følge guiden herunder:\n";
	public String carTipsPageNavigationHeader = "TIPS TIL BILEN";
	public String utilNamePlaceholder = "NAVN";
	public String myDataHeaderMe = "MIG";
	public String alertDeleteDamageText = "Går du tilbage sletter du din igangværende skadesregistrering.";
	public String myDataPageNavigationHeader = "MINE DATA";
	public String registerDamagePageSendingMailErrorMissingEmailContent = "For at du kan modtage rapporten skal du indtaste en gyldig email-adresse";
	public String registerDamagePageSendToMail = "SEND TIL MIN MAIL";
	public String registerDamagePageDeleteCounterpart = "SLET DENNE MODPART";
	public String utilRegistrationNumberPlaceholder = "REGISTRERINGSNUMMER";
	public String registerDamagePageSendingMailErrorMissingPhoneContent = "Før du kan sende rapporten skal du indtaste dit telefonnummer.";
	public String introPageRegisterDamageBody = "Med Min bil kan du registrere dine skade på åstedet så du sikrer, at dit forsikringsselskab får den information de har brug for";
	public String registerDamagePageInsertNotesPlaceholder = "INDSÆT DINE NOTER";
	public String menuPageGlassDamage = "GLASSKADE";
	public String registerDamagePageSendingMailErrorTryAgainContent = "Tryk for at forsøge at sende igen";
	/**
	 * The label spells out the same emergency number that utilAlarmPhoneNumber holds as plain
	 * digits. Changing one without the other makes the button text disagree with the number it
	 * represents.
	 */
	public String utilCallAlarm = "RING ALARM 1-1-2";
	public String registerDamagePageSendingMailErrorMessageContent = "Der skete en fejl - vil du prøve igen?";
	public String myDataPageMyCarInformationHeader = "OPRET DIN BIL";
	public String myDataPageMe = "MIG";
	public String utilUseGPSLocation = "App’en må gerne bruge min GPS-lokation";
	public String utilTelephonePlaceholder = "TELEFON";
	public String registerDamagePageSendingMailErrorMissingEmailHeader = "Ikke gyldig email-adresse";
	public String registerDamagePageIOverlayInputAddress = "Eller indtast adressen";
	public String utilNo = "No";
	public String registerDamagePageNavigationHeaderSendingMail = "MAIL SENDES";
	public String utilLike = "Like";
	public String myDataPageMyCarInformationBody = "Opret din bil nedenfor og få mere ud af app’en. Du kan også tilføje bil nr. 2 nedenfor.";
	public String menuPageCarShop = "FORDELSVÆRKSTED";
	public String utilCarCreationDatePlaceholder = "ÅRGANG";
	/**
	 * The trailing space is part of the prompt. If a number is appended directly, for example
	 * utilAlarmPhoneNumber, the result reads "...ringe til 112" instead of running the words
	 * together.
	 */
	public String callDialogMessage = "Er du sikker på at du vil ringe til ";
	public String alertViewDeleteCounterpartHeader = "SLET MODPART";
	public String registerDamagePageSendingMailErrorMissingPhoneHeader = "Mangler telefonnummer";
	public String registerDamagePageMyNotes = "MINE NOTER";
	public String utilOff = "OFF";
	public String utilMelnenixContact = "Ja tak, Nordby må sende mig elektronisk post med relevante tilbud, nyheder og kampagner på forsikringer og information om skadeforebyggelse.";
	public String utilCancel = "Annuller";
	public String roadsideAssistanceHeader = "NORDBY VEJHJÆLP";
	public String utilSettings = "Indstillinger";
	public String utilGPSPositionIStandHere = "JEG STÅR HER";
	public String utilNext = "Næste";
	public String utilLogIn = "Log ind";
	public String utilGo = "Go";
	public String accidentPageInformationHeader = "HVAD SKAL JEG GØRE";
	public String utilCounterpart = "MODPART";
	public String errorNameOrRegistrationNeeded = "NAVN ELLER REGISTRERINGS-NR ER PÅKRÆVET";
	public String menuPageMyData = "MINE DATA";
	public String menuPageRegisterDamage = "REGISTRÉR SKADE";
	/**
	 * The embedded newline splits this message into two lines, "FILEN ER SENDT" and " TIL DIN
	 * EMAIL". The second line keeps its leading space.
	 */
	public String registerDamagePageFileSent = "FILEN ER SENDT\n TIL DIN EMAIL";
	public String registerDamagePageDeleteWitness = "SLET DETTE VIDNE";
	public String myDataPageMeInformationHeader = "FÅ MERE UD AF APP´EN";
	public String introPageHeader = "Velkommen til Bilen";
	public String alertViewDeleteWitnessBody = "Er du sikker på at du vil slette dette vidne?";
	public String roadsideAssistanceContent = "Kom hurtigt videre med Nordby, uanset hvad der sker.";
	public String registerDamagePagePackingFile = "PAKKER FIL";
	public String importantTelephoneNumbersPageNavigationHeader = "VIGTIGE TLF. NUMRE";
	public String utilUpdate = "Ny opdatering er tilgængelig - vil du hente den nu? ";
	public String utilUpdateForce = "Ny opdatering tilgængelig. Du kan ikke fortsætte, før du har hentet den nye opdatering.";
	public String utilDelete = "Slet";
	public String utilContinue = "Fortsæt";
	/**
	 * The double newline inserts a blank line before the closing question, separating the
	 * explanation from the prompt that asks the user to enter details.
	 */
	public String introPageScrollviewBody = "Du kan bruge app’en som den er. Men hvis du indtaster nogle få oplysninger om dig selv og din bil – og giver tilladelse til push beskeder og brug af din geografiske placering – kan du udnytte fordelene fuldt ud. Bl.a. når det gælder bestilling af vejhjælp og adgang til fordelsværksteder.\n\nVil du indtaste oplysninger?";
	public String utilWitness = "VIDNE";
	public String registerDamagePageNavigationHeaderCounterpartAndWitnesses = "3 - MODPART & VIDNER";
	public String utilInsuranceCompanyPlaceholder = "FORSIKRINGSSELSKAB";
	public String errorConnectionAlertText = "Fejl. Undersøg din internetforbindelse. ";
	public String registerDamagePageSurroundingImagesButtonTitle = "TAG BILLEDER AF OMGIVELSERNE";
	public String utilMyCar = "MIN BIL";
	public String utilNoInternetCancelButton = "Annullér";
	public String introPageScrollviewHeader = "Få mere ud af app'en";
	/**
	 * The date pattern here is display text only. Nothing in this class parses or checks dates
	 * against it.
	 */
	public String utilCarLastVehicleInspectionDatePlaceholder = "SIDSTE SYN: DD/MM/YYY";
	public String registerDamagePageNothingToDelete = "Der er ikke noget at slette";
	public String registerDamagePageSendingMailCompletePopupContent = "Tak, du vil nu modtage en mail med de registreret informationer.";
	public String registerDamagePageNavigationHeaderTimeAndPlace = "1 - TID & STED";
	public String registerDamagePageNavigationHeaderDamagePlacement = "4 - SKADEPLACERING";
	public String myDataPageMeInformationBody = "Udfyld felterne nedenfor og få mere ud af app’en. ";
	public String utilLogOut = "Log ud";
	public String utilCreateAccount = "Opret profil";
	public String utilOn = "ON";
	/**
	 * A raw web address rather than a label. Changing it changes the destination wherever this
	 * field is read, not just visible wording.
	 */
	public String aboutButtonURL = "http://www.nordby.example";
	public String utilUpdateAppStoreText = "App Store";
	public String registerDamagePageSendingMailErrorTryAgainHeader = "Prøv igen";
	public String registerDamagePageDamageType = "SKADENS TYPE";
	public String myDataPageMyCar = "MIN BIL";
	public String utilNoInternetContent = "App'en kræver internet for at starte første gang. Tjek din forbindelse og prøv igen.";
	/**
	 * Phone numbers are kept as Strings, so leading zeros or other formatting would survive
	 * unchanged. They are never treated as numeric values here.
	 */
	public String utilAlarmPhoneNumber = "112";
	public String utilShare = "Del";
	public String breakdownAssistancePageInformationHeader = "NORDBY VEJHJÆLP";
	public String utilCarNoBrandChosen = "Vælg en bil før du kan vælge model";
	public String registerDamagePageSendingMailErrorMissingLicensePlateHeader = "Registreringsnummer mangler";
	public String utilCarModelPlaceholder = "MODEL";
	public String myDataHeaderMyCar = "MIN BIL";
	public String alertViewDeleteDamageHeader = "ANNULLÉR UPLOAD";
	public String utilNoInternetHeader = "INGEN INTERNET";
	public String menuPageFindEmergencyRoom = "FIND SKADESTUE";
	/**
	 * The button label and the digits it refers to are separate fields: this one for display and
	 * breakdownAssistanceBottomButtonPhoneNumber for the number itself. Both need updating
	 * together.
	 */
	public String breakdownAssistanceBottomButton = "RING TIL NORDBY VEJHJÆLP";
	public String menuPageAccident = "VED ULYKKE";
	public String reportDamageImagePickerCapturePhoto = "Tag billede";
	public String utilAddressNotFoundPlaceholder = "INGEN ADRESSE FUNDET";
	public String utilContactInformation = "KONTAKTOPLYSNINGER";
	public String utilTypeNumber = "Type #";
	public String utilDeleteAccount = "Slet din profil";
	public String utilEmail = "E-MAIL";
	public String registerDamagePageSendingMailDone = "Vær opmærksom på, at din skaderegistrering ikke er en skadeanmeldelse, men blot en dokumentation af forløbet samt eventuelle involverede, som du kan bruge til senere anmeldelse af skaden til dit forsikringsselskab.";
	public String menuPageBreakdownService = "VEJHJÆLP";
	/**
	 * Digits only, with no spaces or country prefix, unlike the spelled-out form in utilCallAlarm.
	 */
	public String breakdownAssistanceBottomButtonPhoneNumber = "11223344";
	public String utilAddressPlaceholder = "ADRESSE";
	public String utilReceivePushNotifications = "Ja, tak, jeg vil gerne modtage relevante påmindelser samt information om nye services i denne app via push-beskeder.";
	public String utilOk = "OK";
	public String carShopPageAllCarBrands = "ALLE MÆRKER";
	public String myDataSubscribeToWeatherService = "TILMELD VEJRTJENESTE";
	public String weatherServiceNavigationHeader = "VEJRTJENESTE";
	public String utilMobilePhonePlaceHolder = "MOBILTELEFON";
	public String utilZipCodePlaceHolder = "INDTAST POSTNUMMER";
	public String myDataGalleryOrCapture = "VÆLG BILLEDE";
	/**
	 * This field name and a few others, such as MyDataCapture, UtilTryAgainLaterHeader and
	 * MyDataWeatherServiceID, start with a capital letter. Any code referring to them must use
	 * that exact spelling.
	 */
	public String MyDataGallery = "Galleri";
	public String MyDataCapture = "Tag nyt billede";
	public String myDataPageAddExtraCar = "TILFØJ BIL NR. 2";
	public String glassPageBottomButton = "Fordele som kunde hos Nordby";
	public String glassPageHeaderTitle = "Hjælp til glasskade";
	public String glassPageHeaderBody = "Hvis du får et stenslag i forruden, kan hurtig hjælp begrænse skadens omfang. Ring på et af disse numre - så er hjælpen på vej.";
	public String emergencyRoomPageNavigationHeaderTitle = "NÆRMESTE SKADESTUE";
	public String registerDamagePageNavigationHeaderDamageType = "2 - SKADENS TYPE";
	public String glassPageCustomer = "Jeg er Nordby-kunde";
	public String glassPageNotCustomer = "Jeg er ikke Nordby-kunde";
	public String emergencyRoomPageOpeningHours = "Åbningstider";
	public String emergencyRoomFindRoute = "FIND VEJ";
	public String utilOtherCar = "Anden bil";
	public String reportStep2ChooseDamageTypeToast = "Vælg en skade type";
	/**
	 * The two glass-damage numbers match the two choices glassPageCustomer and
	 * glassPageNotCustomer: this one for customers and the next for non-customers. Swapping them
	 * would send each group to the other line.
	 */
	public String glassTelephoneMelnenixCustomer = "12345678";
	public String glassTelephoneNotMelnenixCustomer = "87654321";
	public String myDataPageMyCarNotValidCarImage = "Ikke gyldigt billede";
	public String weatherServiceSubscribed = "Tilmelding";
	public String weatherServiceErrorSubscribing = "Fejl";
	public String weatherServiceFillAllFields = "Udfyld venligst et gyldigt telefonnummer";
	public String weatherServiceFillValidZipCode = "Det indtastede postnummer er ikke gyldigt";
	public String weatherServiceCheckFields = "Undersøg de forskellige felter og prøv igen. ";
	public String registerDamagePageStep5Car1 = "Bil 1";
	public String registerDamagePageStep5Car2 = "Bil 2";
	public String utilTryAgainLater = "Der er noget galt - prøv igen senere";
	public String utilLater = "Senere";
	public String utilTryNow = "Prøv nu";
	public String UtilTryAgainLaterHeader = "Problemer -";
	public String myDataSubscribeToWeatherServiceInfo = "Tilmeld dig vores SMS-varsel ved at udfylde felterne ovenfor.";
	/**
	 * The weather-service messages also form Header and body pairs, but the halves are declared
	 * far apart. For example, weatherServiceFillValidZipCode pairs with this header and
	 * weatherServiceFillAllFields with weatherServiceFillAllFieldsHeader. Match pairs by name, not
	 * by position in the file.
	 */
	public String weatherServiceFillValidZipCodeHeader = "Fejl";
	public String weatherServiceSubscribedHeader = "Du er nu tilmeldt";
	public String weatherServiceFillAllFieldsHeader = "Det skete en fejl";
	public String weatherServiceErrorSubscribingHeader = "Der skete en fejl";
	public String emergencyRoomGetDirection = "Find vej";
	public String emergencyRoomCall = "Ring op";
	public String errorTest = "test";
	public String glassPageNavigationTitle = "Glasskade";
	public String gpsOffWarning = "GPS er slået fra, ønsker du at aktivere den?";
	public String gpsGotoSettings = "Gå til indstillinger";
	public String ok = "Okay";
	public String chooseLocationFirst = "Vælg en lokation først.";
	public String quitWarning = "Tryk tilbage igen for at afslutte.";
	public String enterCorrectMobileNumber = "Indtast et korrekt mobil nummer";
	public String enterCorrectZipCode = "Indtast et korrekt postnummer";
	public String zipCodeValidationError = "Indtast kun tal i postnummer feltet";
	public String phoneValidationError = "Indtast kun tal i mobil feltet";
	public String msgSentToWeatherService = "Besked sendt til vejrtjeneste";
	public String takePhoto = "Tag et billede";
	public String pickPhoto = "Vælg fra telefon";
	public String weatherServiceSubscribe = "Tilmeld";
	public String weatherServiceUnsubscribe = "Afmeld";
	/**
	 * An identifier value rather than display text, stored alongside the labels because it lives
	 * in the same class.
	 */
	public String MyDataWeatherServiceID = "YOUR_WEATHER_SERVICE_ID";
	/**
	 * Pairs with weatherServiceSubscribedHeader. The two headers confirm the two outcomes
	 * triggered by the weatherServiceSubscribe and weatherServiceUnsubscribe labels.
	 */
	public String weatherServiceUnsubscribedHeader = "Du er nu afmeldt";
	
}
