package dev.frogs.stellargtsclient.ui;

import dev.frogs.stellargtsclient.network.ClientNetwork;
import dev.frogs.stellargtsclient.network.ListingSummary;
import dev.frogs.stellargtsclient.network.MarketActionPayload;
import dev.frogs.stellargtsclient.network.MarketPayload;
import dev.frogs.stellargtsclient.network.SellOptionSummary;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;

public final class MarketScreen extends Screen {
    private static final SoundEvent UI_SELECT = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("stellar_gts_client", "ui_select"));
    private static final SoundEvent UI_ERROR = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("stellar_gts_client", "ui_error"));

    /**
     * Any id other than "sell" or "mine" (case-insensitive), including null, maps to BROWSE.
     */
    private enum View { BROWSE("browse"), MINE("mine"), SELL("sell"); private final String id; View(String id){this.id=id;} static View from(String s){ if("sell".equalsIgnoreCase(s)) return SELL; if("mine".equalsIgnoreCase(s)) return MINE; return BROWSE; } }
    private enum Action { BROWSE, MINE, SELL, SORT, SEARCH, PREV, REFRESH, NEXT, CLAIM, BACK, DETAIL_ACTION, CONFIRM_SELL, CANCEL_CONFIRM }

    private MarketPayload payload; private Style style; private View view; private ListingSummary selectedListing;
    private EditBox search; private int panelY, panelH, contentX, contentY, contentW, contentH;
    private boolean compact;
    private int listScroll, listScrollMax, detailScroll, detailScrollMax;
    private SellOptionSummary pendingSell; private double pendingSellPrice; private int pendingSellDuration;
    /**
     * Static, so the chosen sort survives closing and reopening the screen.
     */
    private static SortMode sortMode = SortMode.NEWEST;
    private boolean suppressSearchResponder; private int liveSearchTicks; private String pendingLiveSearch; private String lastSentLiveSearch;

    private void drawTitansGradientText(GuiGraphics gui, String text, int x, int y, int startColor, int endColor, boolean bold) {
        if (text == null || text.isEmpty()) return;
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            // t runs from 0 at the first character to 1 at the last, so a single character uses
            // only the start color. Both ends are forced opaque.
            float t = text.length() <= 1 ? 0.0F : (float) i / (float) (text.length() - 1);
            int color = lerpColor(0xFF000000 | (startColor & 0x00FFFFFF), 0xFF000000 | (endColor & 0x00FFFFFF), t);
            gui.drawString(this.font, ch, cx, y, color, true);
            // Fake bold draws a second, shadowless copy 1px to the right at alpha 180. The advance
            // below does not include that extra pixel.
            if (bold) gui.drawString(this.font, ch, cx + 1, y, withAlpha(color, 180), false);
            cx += this.font.width(ch);
        }
    }

    private void runAction(Action action){
        switch(action){
            case BROWSE -> { pendingSell = null; selectedListing=null; resetScroll(); restartSceneAnimation(); open(View.BROWSE,false,0); }
            case MINE -> { pendingSell = null; selectedListing=null; resetScroll(); restartSceneAnimation(); open(View.MINE,true,0); }
            // The current mine flag and page are passed on, unlike BROWSE and MINE, which restart
            // at page 0.
            case SELL -> { pendingSell = null; selectedListing=null; resetScroll(); restartSceneAnimation(); open(View.SELL,payload.mine(),payload.page()); }
            case SORT -> { sortMode=sortMode.next(); resetScroll(); }
            case SEARCH -> { pendingSell = null; resetScroll(); flushLiveSearch(true); }
            case PREV -> send("open","",payload.page()-1,view,"",0,0,0);
            case REFRESH -> send("open","",payload.page(),view,"",0,0,0);
            case NEXT -> send("open","",payload.page()+1,view,"",0,0,0);
            case CLAIM -> send("claim","",payload.page(),view,"",0,0,0);
            // This is local only: no request is sent and the listing page stays as it was.
            case BACK -> { selectedListing=null; detailScroll=0; restartSceneAnimation(); syncWidgets(); }
            // Owners remove their own listing, and anyone else buys it.
            case DETAIL_ACTION -> { if(selectedListing != null) send(selectedListing.owner()?"remove":"buy",selectedListing.id(),payload.page(),view,"",0,0,0); }
            // CREDIT sales send their asset id with slot 1, and other kinds send an empty id with
            // the option's slot. The kind match is case-sensitive. pendingSell is cleared even
            // when the send fails.
            case CONFIRM_SELL -> { if(pendingSell != null){ String action2 = pendingSell.kind().equals("POKEMON")?"sell_pokemon":pendingSell.kind().equals("CREDIT")?"sell_credit":"sell_item"; String assetId = pendingSell.kind().equals("CREDIT")?pendingSell.assetId():""; int slot = pendingSell.kind().equals("CREDIT")?1:pendingSell.slot(); send(action2, assetId, payload.page(), View.SELL, pendingSell.kind(), slot, pendingSellPrice, pendingSellDuration); pendingSell=null;} }
            case CANCEL_CONFIRM -> { pendingSell=null; restartSceneAnimation(); }
            default -> { }
        }
    }

    private void playSelect() { playSound(UI_SELECT); }
    private void playError() { playSound(UI_ERROR); }
    private void playSound(SoundEvent event) {
        // Falls back to the global client when the screen has not been initialised yet.
        Minecraft mc = this.minecraft == null ? Minecraft.getInstance() : this.minecraft;
        if (mc != null) mc.getSoundManager().play(SimpleSoundInstance.forUI(event, 1.0F, 1.0F));
    }
    private void open(View v,boolean mine,int page){ send("open","",page,v,"",0,0,0); }
    private void scheduleLiveSearch(String value) {
        if (this.suppressSearchResponder || !canLiveSearch()) return;
        this.pendingLiveSearch = value == null ? "" : value;
        // Typing back to the last sent query cancels the pending countdown instead of resending
        // it.
        if (this.pendingLiveSearch.equals(this.lastSentLiveSearch)) { this.liveSearchTicks = 0; return; }
        // Negative delays count as 0, and a delay of 0 sends immediately.
        this.liveSearchTicks = Math.max(0, this.payload.liveSearchDelayTicks());
        if (this.liveSearchTicks == 0) flushLiveSearch(false);
    }
    private void flushLiveSearch(boolean explicit) {
        if (!canSearchView()) return;
        // The query comes from the search box when it exists; otherwise the payload's query is
        // reused.
        String query = this.search == null ? this.payload.query() : this.search.getValue();
        this.pendingLiveSearch = query;
        // An explicit search skips both the enabled check and the duplicate check. Live searches
        // send only new text.
        if (!explicit && (!this.payload.liveSearchEnabled() || query.equals(this.lastSentLiveSearch))) return;
        this.liveSearchTicks = 0;
        this.lastSentLiveSearch = query;
        resetScroll();
        // A new query always starts at page 0, because the old page index may not exist in the new
        // results.
        send("open", "", 0, this.view, "", 0, 0, 0);
    }
    private boolean canLiveSearch() { return this.payload.liveSearchEnabled() && canSearchView() && this.search != null && this.search.isVisible(); }
    /**
     * No searching while a sale is awaiting confirmation, a listing is open, or the sell view is
     * shown.
     */
    private boolean canSearchView() { return this.pendingSell==null && this.selectedListing==null && this.view!=View.SELL && this.search!=null; }
    private void resetScroll(){ this.listScroll=0; this.listScrollMax=0; this.detailScroll=0; this.detailScrollMax=0; }
    /**
     * The page is clamped to 0..totalPages-1 before sending, so PREV on page 0 or NEXT on the last
     * page re-requests the same page; with totalPages 0 the bound is 0. For example, with 3 pages,
     * 5 becomes 2 and -1 becomes 0. If the packet cannot be sent, the error sound plays and the
     * screen closes.
     */
    private void send(String action,String id,int page,View v,String kind,int slot,double price,int durationSeconds){ page=Mth.clamp(page,0,Math.max(0,payload.totalPages()-1)); boolean sent=ClientNetwork.sendToServerIfSupported(new MarketActionPayload(action,id,page,search==null?payload.query():search.getValue(),v==View.MINE,v.id,kind,slot,price,durationSeconds)); if(!sent){playError(); onClose();} }

    /**
     * Each part is "key=value" or "key::label=value" and is stored as key -> "label::value", so
     * "Egg Steps::Steps=120" becomes "Egg Steps" -> "Steps::120". A part needs an '=' that is
     * neither first nor last, so empty keys or values are dropped. A repeated key overwrites the
     * value but keeps its first position.
     */
    private static Map<String,String> detailMap(String details){ Map<String,String> out=new LinkedHashMap<>(); if(details==null||details.isBlank()) return out; for(String part:detailParts(details)){ String p=part.trim(); int i=p.indexOf('='); if(i>0&&i<p.length()-1){ String raw=p.substring(0,i).trim(); String key=raw; String label=raw; int labelSplit=key.indexOf("::"); if(labelSplit>0){ key=key.substring(0,labelSplit).trim(); label=raw.substring(labelSplit+2).trim(); } if(hiddenDetailKey(key)) continue; out.put(key,label+"::"+p.substring(i+1).trim()); } } if(isEggDetails(out)){ return eggOnlyDetails(out); } return out; }
    private static boolean hiddenDetailKey(String key){ if(key==null) return false; return "status".equalsIgnoreCase(key)||"pokerus".equalsIgnoreCase(key); }
    private static boolean allowedEggDetailKey(String key){ return "egg".equalsIgnoreCase(key)||"egg steps".equalsIgnoreCase(key)||"egg cycles".equalsIgnoreCase(key)||"egg groups".equalsIgnoreCase(key); }
    /**
     * The lookup uses the exact key "Egg", case-sensitive, and accepts only "yes" or "true" in any
     * case.
     */
    private static boolean isEggDetails(Map<String,String> details){ String egg=details.getOrDefault("Egg", ""); return "yes".equalsIgnoreCase(egg) || "true".equalsIgnoreCase(egg); }
    /**
     * The output follows this fixed order, not the server's, and blank entries are omitted.
     */
    private static Map<String,String> eggOnlyDetails(Map<String,String> details){ Map<String,String> out=new LinkedHashMap<>(); String[] keep = {"Species","Dex","Generation","Form","Egg","Egg Steps","Egg Cycles","Egg Groups"}; for(String key : keep){ String value = details.get(key); if(value != null && !value.isBlank()) out.put(key, value); } return out; }
    /**
     * Only the first "::" splits label from value; a separator at index 0 is not treated as a
     * label.
     */
    private static String getDisplayKey(Map.Entry<String,String> e){ String v = e.getValue(); int sep = v.indexOf("::"); return sep > 0 ? v.substring(0, sep) : e.getKey(); }
    private static String getDisplayValue(Map.Entry<String,String> e){ String v = e.getValue(); int sep = v.indexOf("::"); return sep > 0 ? v.substring(sep + 2) : v; }
    /**
     * Blank or missing values return the fallback, and a "label::" prefix is removed.
     */
    private static String detailValue(Map<String,String> details,String key,String fallback){ String v = details.get(key); if(v == null || v.isBlank()) return fallback; int sep = v.indexOf("::"); if(sep > 0) return v.substring(sep + 2); return v; }
    private static boolean hasDetail(Map<String,String> details,String key){ String v=details.get(key); return v != null && !v.isBlank(); }
    /**
     * The compact card text is preferred and the full details are used when it is null or blank.
     */
    private static String cardDetails(ListingSummary listing){ String compact=listing.cardDetails(); return compact==null||compact.isBlank()?listing.details():compact; }
    private static String cardDetails(SellOptionSummary option){ String compact=option.cardDetails(); return compact==null||compact.isBlank()?option.details():compact; }
    /**
     * CREDIT listings use the item layout.
     */
    private static boolean isItemListing(ListingSummary listing){ return listing.type().equalsIgnoreCase("ITEM") || listing.type().equalsIgnoreCase("CREDIT"); }
    private static boolean isItemOption(SellOptionSummary option){ return option.kind().equalsIgnoreCase("ITEM") || option.kind().equalsIgnoreCase("CREDIT"); }
    /**
     * A non-blank Summary replaces the assembled count/name/id line.
     */
    private static String itemPrimaryLine(Map<String,String> details){ String summary = detailValue(details, "Summary", ""); if(!summary.isBlank()) return summary; return joinDetailBits(labeled("Count", detailValue(details, "Count", "")), detailValue(details, "Display Name", ""), detailValue(details, "Item ID", "")); }
    private static String itemSecondaryLine(Map<String,String> details){ return joinDetailBits(labeled("ID", detailValue(details, "Item ID", "")), labeled("Rarity", detailValue(details, "Rarity", "")), labeled("Stack", detailValue(details, "Max Stack Size", ""))); }
    private static String itemTertiaryLine(Map<String,String> details){ String durability = detailValue(details, "Durability", ""); if(!durability.isBlank()) return "Durability " + durability; return joinDetailBits(labeled("Custom", detailValue(details, "Custom Name", "")), labeled("Damageable", detailValue(details, "Damageable", ""))); }
    private static String itemChip(Map<String,String> details,String label,String key,String fallback){ String value=detailValue(details,key,fallback); return label.isBlank()?value:label + " " + value; }
    private static String labeled(String label,String value){ return value == null || value.isBlank() ? "" : label + " " + value; }
    /**
     * Blank bits are skipped, so ("Count 3", "", "minecraft:stone") gives "Count 3 |
     * minecraft:stone".
     */
    private static String joinDetailBits(String... bits){ List<String> out = new ArrayList<>(); for(String bit : bits){ if(bit != null && !bit.isBlank()) out.add(bit); } return String.join(" | ", out); }
    /**
     * "Aura IDs" is used only when "Aura" is blank.
     */
    private static String auraValue(Map<String,String> details){ String aura = detailValue(details, "Aura", ""); return aura.isBlank() ? detailValue(details, "Aura IDs", "") : aura; }
    private static boolean hasAuraDetails(Map<String,String> details){ return !auraValue(details).isBlank(); }
    /**
     * Aura is appended only when it is known and the text does not already mention "aura"
     * (case-insensitive). Null text becomes "", and the result is cut to 320 characters.
     */
    private String withAuraSummary(String value, Map<String,String> details){ String aura = auraValue(details); if(value == null || value.isBlank() || aura.isBlank() || value.toLowerCase(Locale.ROOT).contains("aura")) return value == null ? "" : value; return trim(value + "; Aura " + aura, 320); }
    private static String titansTraitLine(Map<String,String> details){ String aura = auraValue(details); return aura.isBlank() ? "Palette: " + detailValue(details, "Palette", "-") + " | Ability: " + detailValue(details, "Ability", "-") : "Palette: " + detailValue(details, "Palette", "-") + " | Aura: " + aura; }
    private static String themedAbilityOrAura(Map<String,String> details){ String aura = auraValue(details); return aura.isBlank() ? "Ability " + detailValue(details, "Ability", "-") : "Aura " + aura; }
    private String compactListingDetails(ListingSummary listing){
        String detailsText = cardDetails(listing);
        Map<String, String> details = detailMap(detailsText);
        if (isItemListing(listing)) {
            String primary = itemPrimaryLine(details);
            return primary.isBlank() ? itemSecondaryLine(details) : primary;
        }
        if (isEggDetails(details)) return eggDetailLine(details);
        String summary = detailValue(details, "Summary", "");
        if (!summary.isBlank()) return withAuraSummary(summary, details);
        String[] bits = detailParts(detailsText);
        // The raw parts are cut to 260 characters before the aura is appended, leaving room within
        // withAuraSummary's 320 limit.
        return bits.length == 0 ? "" : withAuraSummary(trim(String.join("; ", bits), 260), details);
    }

    private String compactSellDetails(SellOptionSummary option){
        String detailsText = cardDetails(option);
        Map<String, String> details = detailMap(detailsText);
        if (isItemOption(option)) {
            String primary = itemPrimaryLine(details);
            return primary.isBlank() ? itemSecondaryLine(details) : primary;
        }
        if (isEggDetails(details)) return eggDetailLine(details);
        String summary = detailValue(details, "Summary", "");
        return summary.isBlank() ? withAuraSummary(detailsText, details) : withAuraSummary(summary, details);
    }

    private static String eggDetailLine(Map<String,String> details){ return "Species: " + detailValue(details, "Species", "-") + "; Dex: " + detailValue(details, "Dex", "-") + "; Gen: " + detailValue(details, "Generation", "-") + "; Form: " + detailValue(details, "Form", "-") + "; Egg: " + detailValue(details, "Egg", "Yes") + "; Steps: " + detailValue(details, "Egg Steps", "-") + "; Cycles: " + detailValue(details, "Egg Cycles", "-") + "; Groups: " + detailValue(details, "Egg Groups", "-"); }

    /**
     * NEWEST keeps the payload's order and returns that list itself. Other modes sort a copy, so
     * the payload list is never reordered.
     */
    private List<ListingSummary> sortedListings(){ if(sortMode==SortMode.NEWEST) return payload.listings(); List<ListingSummary> copy=new ArrayList<>(payload.listings()); copy.sort(sortMode.comparator()); return copy; }
    /**
     * Keeps the first 10 characters; null gives "".
     */
    private static String shortId(String id){ return id!=null&&id.length()>10?id.substring(0,10):id==null?"":id; }
    private int listViewportX(){ return contentX; }
    /**
     * TITANS reserves 54px above the list and other themed grids reserve 28px. The height below
     * subtracts the same amount and keeps at least 44px.
     */
    private int listViewportY(){ return style==Style.TITANS?contentY+54:(usesThemedGrid()?contentY+28:contentY); }
    private int listViewportW(){ return contentW; }
    private int listViewportH(){ return style==Style.TITANS?Math.max(44,contentH-54):(usesThemedGrid()?Math.max(44,contentH-28):contentH); }
    private int detailViewportX(){ return contentX+16; }
    // The scrollable detail area starts below the header and the fixed controls.
    private int detailViewportY(){ return panelY + 54 + 116; }
    private int detailViewportW(){ return Math.max(40, contentW-32); }
    /**
     * bodyH is at least 150, and the controls take 158 of it. For example, panelY 20 and panelH
     * 300 give bodyY 74, bodyH 232 and a height of 74. The result never drops below 40.
     */
    private int detailViewportH(){
        int bodyY=panelY+54;
        int bodyH=Math.max(150, panelY+panelH-bodyY-14);
        return Math.max(40, bodyH-158);
    }
    private static int titansGridColumns(int listW){ return listW>=520?2:1; }
    private boolean usesThemedGrid(){ return style!=Style.CLASSIC && style!=Style.TITANS; }
    private static int themedGridColumns(int listW){ return listW>=520?2:1; }
    /**
     * Wide layouts get 3 columns at 760px or more and 2 at 520px or more; single-column styles
     * ignore the width.
     */
    private int signatureGridColumns(int listW){
        return switch(style){
            case MONOLITH_SIGNAL, SOLAR_FORGE, AETHER_LEDGER, CARBON_TERMINAL, VELVET_CRESCENDO -> 1;
            case CELESTIAL_GREENHOUSE, CHROMA_BLOOM -> listW>=760?3:listW>=520?2:1;
            case SUNSET_ARCADE, TIDE_CHART, VOID_CASSETTE, CROWN_ATLAS, STARFOLD_EXCHANGE -> listW>=520?2:1;
            case ORBITAL_RELIQUARY -> listW>=760?3:listW>=520?2:1;
            default -> themedGridColumns(listW);
        };
    }
    private int signatureGap(){
        return switch(style){
            case MONOLITH_SIGNAL, SUNSET_ARCADE, TIDE_CHART, CHROMA_BLOOM -> 10;
            case CELESTIAL_GREENHOUSE, VOID_CASSETTE, CROWN_ATLAS, STARFOLD_EXCHANGE -> 12;
            case SOLAR_FORGE, AETHER_LEDGER -> 7;
            case CARBON_TERMINAL -> 5;
            case VELVET_CRESCENDO -> 9;
            case ORBITAL_RELIQUARY -> 14;
            default -> compact?6:8;
        };
    }
    private int signatureListingCardHeight(){
        return switch(style){
            case MONOLITH_SIGNAL -> compact?104:116;
            case CELESTIAL_GREENHOUSE -> compact?146:164;
            case SUNSET_ARCADE -> compact?116:126;
            case SOLAR_FORGE -> compact?84:94;
            case TIDE_CHART -> compact?126:142;
            case AETHER_LEDGER -> compact?68:76;
            case CARBON_TERMINAL -> compact?62:70;
            case CHROMA_BLOOM -> compact?140:154;
            case VOID_CASSETTE -> compact?124:138;
            case CROWN_ATLAS -> compact?138:156;
            case STARFOLD_EXCHANGE -> compact?142:158;
            case VELVET_CRESCENDO -> compact?96:108;
            case ORBITAL_RELIQUARY -> compact?154:174;
            default -> 150;
        };
    }
    private int signatureSellCardHeight(){
        return switch(style){
            case MONOLITH_SIGNAL -> compact?104:116;
            case CELESTIAL_GREENHOUSE -> compact?140:158;
            case SUNSET_ARCADE -> compact?112:124;
            case SOLAR_FORGE -> compact?90:100;
            case TIDE_CHART -> compact?122:138;
            case AETHER_LEDGER -> compact?74:82;
            case CARBON_TERMINAL -> compact?68:76;
            case CHROMA_BLOOM -> compact?136:150;
            case VOID_CASSETTE -> compact?120:134;
            case CROWN_ATLAS -> compact?134:150;
            case STARFOLD_EXCHANGE -> compact?138:154;
            case VELVET_CRESCENDO -> compact?94:106;
            case ORBITAL_RELIQUARY -> compact?148:168;
            default -> compact?138:146;
        };
    }
    private boolean signatureTheme(){ return style.signature(); }
    private boolean cinematicTheme(){return style==Style.STARFOLD_EXCHANGE||style==Style.VELVET_CRESCENDO||style==Style.ORBITAL_RELIQUARY;}
}
